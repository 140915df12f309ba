/*
 * Drives pull mode with a worker loop. Each round the loop fetches the message-ID list, fetches
 * the content of the IDs that pass PushUtils.checkMessagesId, hands each message to msgCallback,
 * and then waits on mutex. startPull registers this object as a receiver for ACTION_START_PULL_MSG
 * and schedules a repeating AlarmManager broadcast of that action. Each broadcast reaches
 * onReceive, which wakes the loop for the next round. stop cancels the alarm, clears the loop's
 * running flag and wakes the loop so it exits. destroy also unregisters the receiver. Error codes
 * from the list request decide whether to stop, report a device-ID error or keep pulling.
 */
package android.taobao.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.common.interfaces.IDeviceID;
import android.taobao.common.interfaces.ILogin;
import android.taobao.push.helper.GetPushMessageHelper;
import android.taobao.push.helper.GetPushMessageListHelper;
import android.taobao.push.helper.PushMessageDO;
import android.taobao.push.util.PushUtils;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;

import java.util.Iterator;
import java.util.List;

public class PullControl extends BroadcastReceiver
{
	private final static String			ACTION_START_PULL_MSG	= "action_start_pull_msg";
	private Application					appContext;

	/**
	 * Alarm period in milliseconds. setPullInterval only stores it, and the schedule changes at
	 * the next startPull.
	 */
	private int							interval;

	private AlarmManager					alarmManager			= null;
	MsgCenterObserver					callback;
	private MessageCallback				msgCallback;
	private PendingIntent				pendingIntent			= null;
	private PullThread		pullThread;

	private String						pushListUrl;
	/**
	 * Counts device-ID and token errors. Only the first one is reported to the observer.
	 */
	private int							retryTime				= 0;
	private String						messageTypes;
	private ThreadPage					thread;

	private IDeviceID					deviceIDMgr;

	private ILogin						login;

	/**
	 * The loop waits on it. onReceive and stop notify it.
	 */
	Object								mutex					= new Object();

	public PullControl()
	{

	}

	/**
	 * Sends a synchronous request. A callback exception is caught, so the ID is still saved
	 * through PushUtils. No in-progress list is kept here.
	 */
	private void getMessageContent(String messageIds, String sid, String deviceId, String token)
	{
		GetPushMessageHelper helper = new GetPushMessageHelper(appContext, msgCallback, messageIds, sid, deviceId, token);
		ResultDO rdo = (ResultDO) ApiRequestMgr.getInstance().syncConnect(helper, new ApiProperty());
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
				}
			}
			else
			{
				TaoLog.Logd("push", "pull getMessageList null");
			}
		}

		TaoLog.Logd("push", "pull getMessage:" + rdo.isSucess());
	}

	/**
	 * Runs on the pull thread without holding mutex. Any exception is logged, so the loop keeps
	 * running.
	 */
	final void getMessageList()
	{
		// Read once so that the list request and the content request use the same values.
		String deviceId = deviceIDMgr.getDeviceId();
		String sid = login.getSid();
		String token = login.getToken();

		GetPushMessageListHelper helper = new GetPushMessageListHelper(appContext, pushListUrl, messageTypes, deviceId, sid, token, false);

		try
		{
			ResultDO rdo = (ResultDO) ApiRequestMgr.getInstance().syncConnect(helper, new ApiProperty());

			if (!rdo.isSucess())
			{
				TaoLog.Logd("push", "receive error" + rdo.getError_code());

				// On device-ID and token errors, pulling stops. onDeviceIDError is sent only when
				// the count is 1.
				if ("ERROR_DEVICE_NOT_FOUND".equals(rdo.getError_code()) || "ERROR_INVALID_DEVICE_ID".equals(rdo.getError_code()) || "ERROR_PARAM_PUSH_TOKEN".equals(rdo.getError_code())
						|| "ERROR_BIZ_NO_DEVICE_ID".equals(rdo.getError_code()))
				{
					retryTime++;

					stop();

					if (retryTime < 2 && callback != null)
					{
						callback.onDeviceIDError();
					}
				}
				else if ("ERROR_SYS".equals(rdo.getError_code()) || "ERROR_UNKNOW".equals((rdo.getError_code())))
				{
					// system errors do not stop pulling
				}
				else
				{
					// Any other code stops pulling without notifying the observer.
					stop();
				}
			}
			else
			{
				List dataList = (List) rdo.getData();

				// With an empty list the round ends, and the loop waits for the next alarm.
				if (dataList == null || dataList.size() <= 0)
				{
					return;
				}

				// For example, IDs a and b give "a,b,", which is then trimmed to "a,b". Unlike
				// push mode, the content request is made even when the filter empties the list.
				String messageIds = "";
				for (Iterator item = dataList.iterator(); item.hasNext();)
				{
					PushMessageDO pmdo = (PushMessageDO) item.next();
					messageIds += pmdo.messageId + ",";
				}

				TaoLog.Logd("push", "receive run messageIds:" + messageIds);

				if (messageIds.length() > 0)
				{
					messageIds = messageIds.substring(0, messageIds.length() - 1);

					messageIds = PushUtils.checkMessagesId(appContext, messageIds);

					getMessageContent(messageIds, sid, deviceId, token);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * appContext is set only by startPull, so the receiver is unregistered only after pulling has
	 * been started.
	 */
	void destroy()
	{
		TaoLog.Logd("push", "onDestroy");

		stop();
		alarmManager = null;
		pendingIntent = null;

		if (appContext != null)
		{
			appContext.unregisterReceiver(this);
		}
	}

	/**
	 * Only wakes a loop that is already waiting. A broadcast that arrives during a fetch is lost,
	 * and that round waits for the next alarm.
	 */
	public void onReceive(Context context, Intent intent)
	{

		synchronized (mutex)
		{
			mutex.notifyAll();
		}
	}

	void setPullInterval(int interval)
	{
		this.interval = interval;
	}

	/**
	 * Each call registers the receiver and starts a new ThreadPage and PullThread. The loop
	 * fetches right away. The alarm first fires 100 ms after now and then every interval ms.
	 */
	void startPull(Application context, String pushListUrl, String messageTypes, MsgCenterObserver callback, MessageCallback msgCallback, ILogin login, IDeviceID deviceIDMgr,
			int pollingInterval)
	{
		this.appContext = context;
		this.interval = pollingInterval;
		this.callback = callback;

		this.login = login;
		this.deviceIDMgr = deviceIDMgr;

		this.msgCallback = msgCallback;
		this.pushListUrl = pushListUrl;
		this.messageTypes = messageTypes;

		IntentFilter intentFilter = new IntentFilter(ACTION_START_PULL_MSG);

		appContext.registerReceiver(this, intentFilter);

		thread = new ThreadPage(1);
		thread.setAutoDestory(true);

		pullThread = new PullThread(this);

		thread.execute(pullThread, 1);

		TaoLog.Logd("push", "pushService startAlarmManager");

		String sid = login.getSid();
		if (sid != null)
		{
			PushUtils.savePushSid(appContext, sid);
		}

		// Cancels an alarm left from an earlier start before scheduling the new one.
		if (alarmManager != null && pendingIntent != null)
		{
			alarmManager.cancel(pendingIntent);
		}

		alarmManager = (AlarmManager) appContext.getSystemService(android.content.Context.ALARM_SERVICE);
		Intent i = new Intent(ACTION_START_PULL_MSG);

		// FLAG_CANCEL_CURRENT replaces any matching PendingIntent that already exists.
		pendingIntent = PendingIntent.getBroadcast(appContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, interval, pendingIntent);

	}

	/**
	 * The order matters: cancel the alarm, clear the flag, then notify. This way a waiting loop
	 * wakes, sees running is false and exits.
	 */
	void stop()
	{
		TaoLog.Logd("push", "pushService stopAlarmManager");

		if (alarmManager != null && pendingIntent != null)
		{
			alarmManager.cancel(pendingIntent);
		}

		if (pullThread != null)
		{
			pullThread.setRunning(false);
		}

		synchronized (mutex)
		{
			mutex.notifyAll();
		}
	}

	static class PullThread implements Runnable
	{
		final PullControl	control;
		/**
		 * Set to true on creation and cleared only through setRunning(false) from stop.
		 */
		private boolean		running;

		public PullThread(PullControl control)
		{
			this.control = control;
			running = true;
		}

		/**
		 * Exits when no observer is set. An InterruptedException is printed and the loop goes on.
		 */
		public void run()
		{
			while (running)
			{
				if (control.callback == null)
				{
					TaoLog.Logd("push", "persistent thread null callback");
					break;
				}

				control.getMessageList();

				synchronized (control.mutex)
				{
					try
					{
						// Checking under the lock skips the wait when stop has already cleared the
						// flag.
						if (running)
						{
							control.mutex.wait();
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();

					}
				}
			}

		}

		public void setRunning(boolean run)
		{
			this.running = run;
		}
	}
}
