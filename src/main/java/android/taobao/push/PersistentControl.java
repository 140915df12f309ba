/*
 * Keeps a persistent connection open in push mode and turns each batch it delivers into message
 * callbacks. startPersistent stores the providers and runs PersistentThread on a one-thread pool.
 * That thread builds a GetPushMessageListHelper, creates or reuses a PersistentConnection for its
 * URL, and registers this object as the connection observer. Each delivery reaches
 * onGetPersistentMsgDone. It parses the payload into message IDs and skips IDs already held in the
 * static dealMessageList, which is guarded by the class lock and shared by all instances. It
 * filters the rest through PushUtils.checkMessagesId and fetches their content with
 * GetPushMessageHelper. Error codes decide whether to stop, report a device-ID error or report a
 * stop to the observer.
 */
package android.taobao.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.chardet.StringUtils;
import android.taobao.common.interfaces.IDeviceID;
import android.taobao.common.interfaces.ILogin;
import android.taobao.persistconnection.PersistConnObserver;
import android.taobao.persistconnection.PersistentConnection;
import android.taobao.push.helper.GetPushMessageHelper;
import android.taobao.push.helper.GetPushMessageListHelper;
import android.taobao.push.helper.PushMessageDO;
import android.taobao.push.util.PushUtils;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersistentControl implements Handler.Callback, PersistConnObserver, MsgCenterObserver
{
	public static final int				MSG_STOP_PERSISTENT2	= 0x65;
	Application						appContext;
	PersistentConnection				persistent;
	GetPushMessageListHelper			getPushMessage;
	/**
	 * The observer given to startPersistent. It receives onDeviceIDError and onPersistStoped.
	 */
	MsgCenterObserver					callback;

	ILogin							iLogin;
	IDeviceID						iDeviceID;

	String							messageTypes;
	String							persistUrl;

	private String					userName;

	private MessageCallback			msgCallback;

	private ThreadPage					thread;

	/**
	 * Counts device-ID and token errors. Only the first such error, when the count reaches 1, is
	 * reported.
	 */
	private int							retryTime				= 0;
	public boolean					isrunning				= false;

	private long						tokenTime				= 0;

	PersistentControl()
	{

	}

	/**
	 * Message IDs claimed by a delivery whose content fetch has not finished. Created lazily and
	 * set to null by detroy.
	 */
	private static List					dealMessageList;

	/**
	 * Sends a synchronous request on the calling thread. A callback exception is caught, so the ID
	 * is still saved through PushUtils and released from dealMessageList.
	 */
	private void getMessageContent(String messageIds, String deviceId, String sid)
	{

		GetPushMessageHelper getPushMessage = new GetPushMessageHelper(appContext, msgCallback, messageIds, iLogin.getSid(), deviceId, sid);

		ResultDO rdo = (ResultDO) ApiRequestMgr.getInstance().syncConnect(getPushMessage, new ApiProperty());
		if (rdo.isSucess())
		{
			List msgList = (List) rdo.getData();

			if (msgList != null)
			{
				for (Iterator itr = msgList.iterator(); itr.hasNext();)
				{
					PushMessageDO pmdo = (PushMessageDO) itr.next();
					try
					{
						msgCallback.onMessage(pmdo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					PushUtils.saveMessageIds(appContext, pmdo.messageId);

					if (dealMessageList != null)
					{
						dealMessageList.remove(pmdo.messageId);
					}
				}
			}
			else
			{
				TaoLog.Logd("push", "persistent getMessageList null");
			}
		}
		TaoLog.Logd("push", "persistent getMessage:" + rdo.isSucess());

	}

	/**
	 * Splits the comma list, so "a,b" removes "a" and "b". It is called from a finally block, so
	 * IDs are released even when the fetch throws, and a later delivery can claim them again.
	 */
	private static void releaseMessageIds(String messageIds)
	{
		synchronized (PersistentControl.class)
		{
			if (dealMessageList != null)
			{
				String[] ids = messageIds.split(",");
				for (int i = 0; i < ids.length; i++)
				{
					dealMessageList.remove(ids[i]);
				}
			}
		}
	}

	public void detroy()
	{
		stop();
		dealMessageList = null;
	}

	public long getTokenTime()
	{
		return tokenTime;
	}

	/**
	 * Returning false lets the Handler fall back to its own handleMessage.
	 */
	public boolean handleMessage(Message msg)
	{
		return false;
	}

	/**
	 * PersistentControl is registered as an observer of MsgCenter, and these three methods ignore
	 * its events.
	 */
	public int onDeviceIDError()
	{
		return 0;
	}

	public int onDeviceRegisterFail()
	{
		return 0;
	}

	public int onDeviceRegisterSuccess()
	{
		return 0;
	}

	/**
	 * Status 1 with a payload is a data delivery. For example, a batch of m1 and m2, where m1 is
	 * already in dealMessageList, gives the list "m2," and then "m2".
	 */
	public void onGetPersistentMsgDone(int status, String msg, Object obj)
	{
		if (status == 1 && obj != null)
		{
			byte[] arr1 = (byte[]) obj;

			ResultDO rdo = (ResultDO) getPushMessage.syncPaser(arr1);

			if (rdo != null && rdo.isSucess())
			{
				List dataList = (List) rdo.getData();

				if (dataList != null && dataList.size() > 0)
				{
					String messageIds = "";
					for (Iterator item = dataList.iterator(); item.hasNext();)
					{
						PushMessageDO pmdo = (PushMessageDO) item.next();
						// Each ID is checked and claimed under the class lock, so two concurrent
						// deliveries cannot both fetch the same ID.
						synchronized (PersistentControl.class)
						{
							if (dealMessageList == null)
							{
								dealMessageList = new ArrayList();
							}
							if (!dealMessageList.contains(pmdo.messageId))
							{
								messageIds += pmdo.messageId + ",";
								dealMessageList.add(pmdo.messageId);
							}
						}
					}
					TaoLog.Logd("push", "persistent receive  messageIds:" + messageIds);

					if (messageIds.length() > 0)
					{
						// Drops the trailing comma, so "m1,m2," becomes "m1,m2".
						messageIds = messageIds.substring(0, messageIds.length() - 1);
						messageIds = PushUtils.checkMessagesId(appContext, messageIds);
						// The filter may remove every ID. In that case nothing is fetched.
						if (messageIds.length() > 0)
						{
							try
							{
								getMessageContent(messageIds, iDeviceID.getDeviceId(), iLogin.getSid());
							}
							finally
							{
								releaseMessageIds(messageIds);
							}
						}
					}
				}

			}
			else
			{
				// A null result keeps the code empty. An empty code reaches the last branch, which
				// stops and reports status 4 with "".
				String error_code = "";
				if (rdo != null)
				{
					error_code = rdo.getError_code();
				}

				TaoLog.Logd("push", "persistent  FAIL  stop:" + error_code);

				// Session or auth rejection stops the connection without notifying the observer.
				if ("ERR_SID_INVALID".equals(error_code) || "ERRCODE_AUTH_REJECT".equals(error_code))
				{
					stop();
				}
				else if ("ERROR_PARAM_PUSH_TOKEN".equals(error_code) || "ERROR_BIZ_NO_DEVICE_ID".equals(error_code) || "ERROR_PARAM_DEVICE_ID".equals(error_code))
				{
					// Counted before stopping. The first error gives 1, which reports
					// onDeviceIDError. The second gives 2 and is not reported.
					retryTime++;

					stop();

					if (retryTime < 2 && callback != null)
					{
						callback.onDeviceIDError();
					}
				}
				else if (!"SYSTEM_ERROR".equals(error_code))
				{
					// SYSTEM_ERROR leaves the connection running. Every other code stops it and
					// reports status 4.
					stop();
					if (callback != null)
					{
						callback.onPersistStoped(4, error_code);

					}
				}
			}

		}

		// Status 2 with a payload stops the connection and reports status 2 with an empty code.
		if ((status == 2 || status == 2) && obj != null)
		{
			stop();
			if (callback != null)
			{
				callback.onPersistStoped(status, "");
			}
		}

	}

	public boolean onPersistStoped(int status, String errorCode)
	{

		return false;
	}

	public void setTokenTime(long time)
	{
		this.tokenTime = time;
	}

	/**
	 * All fields are set before the thread starts, because PersistentThread reads them. Each call
	 * creates a new ThreadPage and runnable.
	 */
	public void startPersistent(Application context, String persistUrl, String messageTypes, MsgCenterObserver callback, MessageCallback msgCallback, ILogin loginObj, IDeviceID deviceObj)
	{
		this.msgCallback = msgCallback;
		this.callback = callback;
		this.iLogin = loginObj;
		this.iDeviceID = deviceObj;
		this.messageTypes = messageTypes;
		this.persistUrl = persistUrl;

		this.appContext = context;

		thread = new ThreadPage(1);
		thread.setAutoDestory(true);
		Runnable r = new PersistentThread(this);
		thread.execute(r, 1);
	}

	/**
	 * Only disconnects. The connection object is kept, so the next PersistentThread run reuses it.
	 */
	public void stop()
	{
		TaoLog.Logd("push", "persistent stop:");
		isrunning = false;
		if (persistent != null)
		{

			persistent.disconnPersistence();
		}
	}

	static class PersistentThread implements Runnable
	{
		final PersistentControl	control;

		PersistentThread(PersistentControl control)
		{
			this.control = control;
		}

		/**
		 * Returns early when no observer is set. If the device ID is empty, nothing connects and
		 * no observer is told, although isrunning has already been set to true.
		 */
		public void run()
		{

			TaoLog.Logd("push", "persistent thread begin:");

			if (control.callback == null)
			{
				TaoLog.Logd("push", "persistent thread null callback");

				return;
			}

			String deviceId = control.iDeviceID.getDeviceId();
			String sid = control.iLogin.getSid();
			String token = control.iLogin.getToken();
			// The provider values are read before this lock is taken.
			synchronized (this)
			{
				control.isrunning = true;

				if (!StringUtils.isEmpty(deviceId))
				{
					control.getPushMessage = new GetPushMessageListHelper(control.appContext, control.persistUrl, control.messageTypes, deviceId, sid, token, true);

					if (control.persistent == null)
					{
						control.persistent = new PersistentConnection(control.getPushMessage.getApiUrl(), null);
					}
					else
					{

						TaoLog.Logd("push", "persistent not null: " + control.persistent.toString());
					}

					control.persistent.registerPersistConnObserver(control);
					control.persistent.startPersistentConn(control.getPushMessage.getApiUrl(), control.appContext);

				}
				else
				{
					TaoLog.Loge("Taobao", "device id is invalid!");
				}
			}

			TaoLog.Logd("push", "persistent thread end:");

		}
	}

	static class DeviceIdPersistentReceive extends BroadcastReceiver
	{
		final PersistentControl	control;

		DeviceIdPersistentReceive(PersistentControl control)
		{
			this.control = control;
		}

		public void onReceive(Context context, Intent intent)
		{
		}
	}
}
