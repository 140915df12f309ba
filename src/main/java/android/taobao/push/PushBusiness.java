/*
 * Decides whether the push server needs a new device registration, an update of the registered
 * device and user, or nothing, and starts the matching background task. register() compares the
 * current device id and user name with the values saved through PushUtils. A missing push key
 * leads to RegisterThread, a changed id or name leads to UpdateThread, and an unchanged state goes
 * straight to the observer's success callback. The package-private fields are read directly by
 * RegisterThread and UpdateThread, so the constructor must set them before either task runs.
 */
package android.taobao.push;

import android.app.Application;
import android.taobao.chardet.StringUtils;
import android.taobao.push.util.PushUtils;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;

public class PushBusiness {

	/**
	 * Receives registration outcomes; the worker threads skip it when it is null.
	 */
	MsgCenterObserver callback;
	Application context;
	String versionName;

	android.taobao.common.interfaces.IDeviceID iDeviceID;
	android.taobao.common.interfaces.ILogin iLogin;

	PushBusiness(Application context, MsgCenterObserver callback, android.taobao.common.interfaces.ILogin iLogin,
			android.taobao.common.interfaces.IDeviceID iDeviceID, String versionName
	            ) {
		this.callback = callback;
		this.context = context;
		this.versionName = versionName;
		this.iDeviceID = iDeviceID;
		this.iLogin = iLogin;

	}

	/**
	 * 判断注册的用户名或者deviceId是否发生了变化，如果发生了变化则需要使用新的参数更新服务器
	 * 
	 * @param newNick
	 *            新用户名
	 * @return 是否发生了变化
	 */
	private boolean checkUpdate(String newNick) {
		boolean isChanged = false;

		// A missing saved device id counts as a change, and so does any difference from the
		// current id; the nick is compared only when both device ids match.
		if (StringUtils.isEmpty(PushUtils.getPushDeviceID(context))
				|| !iDeviceID.getDeviceId().equals(
						PushUtils.getPushDeviceID(context))) {

			isChanged = true;

		} else {
			String nick = PushUtils.getPushNick(context);

			// An empty new nick never counts as a change, whatever nick was saved.
			if (!StringUtils.isEmpty(newNick)){
				TaoLog.Logd("push", "localNick:"+newNick+" pushNick:"+nick);
				if (!StringUtils.isEmpty(newNick) && !newNick.equals(nick)) {

					isChanged = true;
				}
			}

		}

		return isChanged;
	}

	/**
	 * 注册推送
	 * 
	 */
	public void register() {
		String deviceId = iDeviceID.getDeviceId();
		String nick = iLogin.getUserName();

		// Without a device id nothing is sent and no callback fires.
		if (StringUtils.isEmpty(deviceId)) {
			TaoLog.Logi("Taobao", "push register fail for username:" + nick
					+ " device id is null!");
		} else {

			// With no saved push key a full registration runs instead of an update.
			if (StringUtils.isEmpty(PushUtils.getPushKey(context))) {

				TaoLog.Logd("push", "push "+" register");


				ThreadPage page = new ThreadPage(1);
				page.execute(new RegisterThread(this), 1);
			} else {
				if (checkUpdate(nick)) {

					TaoLog.Logd("push", "push "+"updatedeviceId deviceId:"+deviceId);
					ThreadPage page = new ThreadPage(1);
					page.execute(new UpdateThread(this), 1);
				}else{
					TaoLog.Logd("push", "push "+"deviceId and sid is the same as last :");
					// When nothing has changed, success is reported without any server call.
					callback.onDeviceRegisterSuccess();
				}
			}
		}
	}

	/**
	 * 刷新用户名更新服务器状态
	 * 
	 */
	public void update() {

		ThreadPage page = new ThreadPage(1);
		page.execute(new UpdateThread(this), 1);
	}

}
