/*
 * Runs in the background to register the device with the push server and store the returned push
 * key. It reads the device id and user name once and then loops. On success it saves the key, id
 * and nick and notifies the observer. ERROR_SYS or ERROR_UNKNOW (the code the helpers also give
 * for empty or unparsable replies) causes a 10-second wait and a retry. Device-id errors clear the
 * saved push info, and any other reply reports failure.
 */
package android.taobao.push;

import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.push.helper.RegisterHelper;
import android.taobao.push.util.PushUtils;
import android.taobao.util.TaoLog;

class RegisterThread implements Runnable {

	final PushBusiness pb;

	RegisterThread( PushBusiness cxt) {
		pb = cxt;
	}

	@Override
	public void run() {
		TaoLog.Logd("Taobao", "push RegisterThread started!");
		// 设备号
		String deviceId = pb.iDeviceID.getDeviceId();
		// 用户名
		String nick = pb.iLogin.getUserName();

		// 注册
		int times = 0;// 重试次数

		// After 10 retryable failures the loop ends without calling any observer method.
		boolean registerStatus = false;

		// 如果不成功的话总共间隔10秒尝试10次
		while (times < 10 && registerStatus == false) {

			// 访问注册接口
			ResultDO resultDO = (ResultDO) ApiRequestMgr.getInstance()
					.syncConnect(
							new RegisterHelper(deviceId, nick,
									pb.versionName), null);

			if (resultDO != null && resultDO.isSucess()) {// 如果返回注册成功保存返回值

				registerStatus = true;

				// 返回的push_key
				String pushKey = (String) resultDO.getData();

				PushUtils.savePushInfo(pb.context, pushKey, deviceId, nick);

				if (null != pb.callback) {
					pb.callback.onDeviceRegisterSuccess();
				}
			} else if (resultDO != null
					&& ("ERROR_SYS".equals(resultDO.getError_code()) || "ERROR_UNKNOW".equals(resultDO.getError_code()))) {

				// 返回为系统错误的话重新注册

				times++;
				// The pause between attempts; an interrupt is only printed, so the next attempt
				// still follows.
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
				if (null != pb.callback) {
					pb.callback.onDeviceRegisterFail();
				}
				// The failure callback fires before the saved info is cleared, and the id-error
				// callback fires after it.
				PushUtils.clearPushInfo(pb.context);
				if (null != pb.callback) {
					pb.callback.onDeviceIDError();
				}
				TaoLog.Logd("push", "register fail:"+resultDO.getError_Msg());
				break;

			} else {
				if (null != pb.callback) {
					pb.callback.onDeviceRegisterFail();
				}
				break;
			}

		}

	}

}
