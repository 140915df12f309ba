/*
 * Picks how push messages are received, through a persistent connection or through periodic
 * pulling, and relays the events those paths report to any registered observers. init runs once
 * until destroy; it stores the context, URL, callbacks, login and device-ID providers and pull
 * interval, and builds a PushBusiness, a PersistentControl (also registered as an observer) and a
 * PullControl. startReceiveMsg then hands the stored values to the control chosen by m_mode.
 * MsgCenter passes itself as the observer to PushBusiness and to both controls, so their
 * device-ID, registration and connection-stopped events come back through its on* methods. Those
 * methods fan the events out to every registered observer.
 */
package android.taobao.push;

import android.app.Application;
import android.taobao.common.interfaces.IDeviceID;
import android.taobao.common.interfaces.ILogin;
import android.taobao.util.TaoLog;

import java.util.Vector;

public class MsgCenter implements MsgCenterObserver
{

	/**
	 * Created lazily by getInstance.
	 */
	private static MsgCenter				m_instance		= null;

	public final static int					PUSH_MODE		= 0;
	public final static int					PULL_MODE		= 1;

	Application						m_context;
	String							m_persistUrl;
	String							m_messageTypes	= "";	//简要信息类型
	int								m_pullInterval;
	/**
	 * Anything other than PUSH_MODE makes startReceiveMsg use the pull control.
	 */
	int								m_mode			= PUSH_MODE;
	MessageCallback					m_msgCallback;
	private PushBusiness			m_pushBusiness;

	private PersistentControl		m_persistControl;
	private PullControl				m_pullControl;
	ILogin							m_iLogin;
	IDeviceID						m_iDeviceID;
	String							m_versionName;

	/**
	 * Created on the first registerMsgCenterObserver call, so it stays null until then and every
	 * notify method returns early.
	 */
	Vector						m_obsList;

	/**
	 * Makes a second init return false until destroy clears it.
	 */
	boolean						m_bInited		= false;

	private MsgCenter()
	{

	}

	/**
	 * The null check and the assignment are not synchronized.
	 */
	public static MsgCenter getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new MsgCenter();
		}
		return m_instance;
	}

	/**
	 * Reception is stopped before the controls are released so neither keeps running. m_mode, the
	 * observer list and observers other than the persistent control are left as they are.
	 */
	public void destroy()
	{
		stopReceiveMsg();

		if (m_persistControl != null)
		{
			m_persistControl.detroy();

			// Without this removal the old control would stay in m_obsList after a later init
			// registers its replacement.
			removeMsgCenterObserver(m_persistControl);

			m_persistControl = null;
		}

		if (m_pushBusiness != null)
		{
			m_pushBusiness = null;
		}

		if (m_pullControl != null)
		{
			m_pullControl.destroy();
			m_pullControl = null;
		}

		m_context = null;
		m_msgCallback = null;
		m_iLogin = null;
		m_iDeviceID = null;
		m_versionName = null;
		m_persistUrl = null;
		m_pushBusiness = null;

		m_bInited = false;
	}

	public int getMode()
	{
		return m_mode;
	}

	/**
	 * Each component is built only when absent. destroy nulls all of them, so an init after
	 * destroy builds fresh ones.
	 */
	public boolean init(Application context, String persistUrl, MessageCallback msgCallback, ILogin loginObj, IDeviceID deviceIDObj, String versionName, int pullInterval)
	{
		if (m_bInited)
		{
			return false;
		}
		m_bInited = true;

		m_context = context;

		m_iLogin = loginObj;
		m_iDeviceID = deviceIDObj;
		m_versionName = versionName;
		m_persistUrl = persistUrl;
		m_msgCallback = msgCallback;
		m_pullInterval = pullInterval;
		if (m_pushBusiness == null)
		{
			m_pushBusiness = new PushBusiness(context, this, m_iLogin, m_iDeviceID, versionName);
		}
		if (m_persistControl == null)
		{
			m_persistControl = new PersistentControl();

			registerMsgCenterObserver(m_persistControl);
		}

		if (m_pullControl == null)
		{
			m_pullControl = new PullControl();
		}

		return true;
	}

	void notifyDeviceIDError()
	{
		TaoLog.Logd("push", "notifyDeviceRegisterSuccess:");

		if (m_obsList == null)
		{
			return;
		}

		// The observer list is copied under this object's lock and the loop runs on the copy. Each
		// observer's exception is printed, so the observers after it are still called.
		Object[] arr = new Object[m_obsList.size()];

		synchronized (this)
		{
			m_obsList.copyInto(arr);
		}

		int len = arr.length;
		for (int i = 0; i < len; i++)
		{
			try
			{
				((MsgCenterObserver) arr[i]).onDeviceIDError();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	void notifyDeviceRegisterFail()
	{
		TaoLog.Logd("push", "notifyDeviceRegisterSuccess:");

		if (m_obsList == null)
		{
			return;
		}

		Object[] arr = new Object[m_obsList.size()];

		synchronized (this)
		{
			m_obsList.copyInto(arr);
		}

		int len = arr.length;
		for (int i = 0; i < len; i++)
		{
			try
			{
				((MsgCenterObserver) arr[i]).onDeviceRegisterFail();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	void notifyDeviceRegisterSuccess()
	{
		TaoLog.Logd("push", "notifyDeviceRegisterSuccess:");

		if (m_obsList == null)
		{
			return;
		}

		Object[] arr = new Object[m_obsList.size()];

		synchronized (this)
		{
			m_obsList.copyInto(arr);
		}

		int len = arr.length;
		for (int i = 0; i < len; i++)
		{
			try
			{
				((MsgCenterObserver) arr[i]).onDeviceRegisterSuccess();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	void notifyPersistStoped(int status, String errorCode)
	{
		TaoLog.Logd("push", "notifyDeviceRegisterSuccess:");

		if (m_obsList == null)
		{
			return;
		}

		Object[] arr = new Object[m_obsList.size()];

		synchronized (this)
		{
			m_obsList.copyInto(arr);
		}

		int len = arr.length;
		for (int i = 0; i < len; i++)
		{
			try
			{
				((MsgCenterObserver) arr[i]).onPersistStoped(status, errorCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by the controls and PushBusiness. The on* methods only forward to the matching notify
	 * method and return constants.
	 */
	public int onDeviceIDError()
	{
		notifyDeviceIDError();
		return 0;
	}

	public int onDeviceRegisterFail()
	{
		notifyDeviceRegisterFail();
		return 0;
	}

	public int onDeviceRegisterSuccess()
	{
		notifyDeviceRegisterSuccess();
		return 0;
	}

	public boolean onPersistStoped(int status, String errorCode)
	{
		notifyPersistStoped(status, errorCode);
		return false;
	}

	public void registerDevice()
	{
		if (m_pushBusiness != null)
		{
			m_pushBusiness.register();
		}
	}

	public void registerMsgCenterObserver(MsgCenterObserver callback)
	{
		if (callback == null)
		{
			return;
		}
		if (m_obsList == null)
		{
			m_obsList = new Vector();
		}
		// Duplicates are ignored, so an observer gets each event once.
		if (!m_obsList.contains(callback))
		{
			m_obsList.addElement(callback);
		}

	}

	public void removeMsgCenterObserver(MsgCenterObserver callback)
	{
		if (m_obsList == null)
		{
			return;
		}
		m_obsList.removeElement(callback);
	}

	/**
	 * Only read by startReceiveMsg, so running reception does not switch until it is started
	 * again.
	 */
	public boolean setMode(int mode)
	{
		m_mode = mode;
		return true;
	}

	/**
	 * Before init, m_pullControl is null and the interval is dropped with a warning. PullControl
	 * only stores the value. The alarm period is fixed when startPull schedules it.
	 */
	public void setPullInterval(int interval)
	{
		if (m_pullControl == null)
		{
			TaoLog.Logw("push", "pull control is null!");

			return;
		}

		m_pullInterval = interval;

		m_pullControl.setPullInterval(interval);
	}

	/**
	 * Needs init first, because both controls are used without null checks. In pull mode
	 * m_persistUrl is used as the list URL. messageTypes is passed through, and m_messageTypes is
	 * left unchanged.
	 */
	public void startReceiveMsg(String messageTypes)
	{
		TaoLog.Logi("push", "start to recieve msg:" + messageTypes);

		if (m_mode == PUSH_MODE)
		{
			m_persistControl.startPersistent(m_context, m_persistUrl, messageTypes, this, m_msgCallback, m_iLogin, m_iDeviceID);
		}
		else
		{
			m_pullControl.startPull(m_context, m_persistUrl, messageTypes, this, m_msgCallback, m_iLogin, m_iDeviceID, m_pullInterval);
		}
	}

	/**
	 * Stops both controls whatever the current mode is.
	 */
	public void stopReceiveMsg()
	{
		TaoLog.Logi("push", "stop recieve msg");

		if (m_persistControl != null)
		{
			m_persistControl.stop();
		}
		if (m_pullControl != null)
		{
			m_pullControl.stop();
		}
	}

	public void updateDevice()
	{

		if (m_pushBusiness != null)
		{
			m_pushBusiness.update();
		}
	}
}
