/*
 * Runs in the background to send the current device id, user name and session id to the push
 * server, retrying on transient errors. Unlike RegisterThread, it reads these values again on
 * every attempt. On success it saves the existing push key again together with the new id and
 * nick. Device-id errors clear the saved info, and any other failure starts a full RegisterThread
 * instead.
 */
package android.taobao.push;

import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.push.helper.UpdateRegisterHelper;
import android.taobao.push.util.PushUtils;
import android.taobao.threadpool2.ThreadPage;

class UpdateThread implements Runnable {

	final PushBusiness pb;

	UpdateThread(PushBusiness pb) {
		this.pb = pb;
	}

	@Override
	public void run() {

		boolean updateStatus = false;

		int times = 0;

		// sId可能为空
		while (times < 10 && updateStatus == false) {

			// 设备号
			String deviceId = pb.iDeviceID.getDeviceId();
			// 用户名
			String nick = pb.iLogin.getUserName();
			// sid
			String sid = pb.iLogin.getSid();
			ResultDO resultDO = (ResultDO) ApiRequestMgr.getInstance()
					.syncConnect(
							new UpdateRegisterHelper(pb.context, sid, deviceId, nick, pb.versionName),
							null);

			if (resultDO != null && resultDO.isSucess()) {

				// The stored push key is kept; only the device id and nick saved with it are
				// refreshed.
				updateStatus = true;
				// success
				PushUtils.savePushInfo(pb.context, PushUtils.getPushKey(pb.context), deviceId,
						nick);
				if (null != pb.callback) {
					pb.callback.onDeviceRegisterSuccess();
				}
				return;

			} else if (resultDO != null
					&& ("ERROR_SYS".equals(resultDO.getError_code()) || "ERROR_UNKNOW".equals(resultDO.getError_code()))) {
				// 返回为系统错误的话重新注册
				times++;
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (resultDO != null
					&& ("ERROR_DEVICE_NOT_FOUND".equals(resultDO.getError_code())
							|| "ERROR_INVALID_DEVICE_ID"
									.equals(resultDO.getError_code()) || "ERROR_PARAM_PUSH_TOKEN"
							.equals(resultDO.getError_code()))) {
				// 返回没有找到DeviceId或者deviceId非法则clear当前的系统参数
				PushUtils.clearPushInfo(pb.context);
				if (null != pb.callback) {
					pb.callback.onDeviceIDError();
				}
				return;
			} else {
				// Any other result, including a null one, leads to a new registration started on
				// its own ThreadPage.
				ThreadPage page = new ThreadPage(1);
				page.execute(new RegisterThread(pb), 1);

				return;
			}
		}

	}
}
