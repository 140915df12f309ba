package android.taobao.push;

import android.taobao.chardet.StringUtils;
import android.taobao.persistconnection.PersistentConnection;
import android.taobao.push.helper.GetPushMessageListHelper;
import android.taobao.util.TaoLog;

class PersistentControl$PersistentThread implements Runnable
{
	final PersistentControl	control;

	PersistentControl$PersistentThread(PersistentControl control)
	{
		this.control = control;
	}

	/**
	 * Without a callback or a device id, no connection is opened. The device id, sid and token are
	 * read once and fixed into the request helper.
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
		synchronized (this)
		{
			control.isrunning = true;

			if (!StringUtils.isEmpty(deviceId))
			{
				control.getPushMessage = new GetPushMessageListHelper(control.appContext, control.persistUrl, control.messageTypes, deviceId, sid, token, true);

				// The connection is created once and reused; later starts register again and
				// reconnect with the new URL.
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
