/*
 * Builds the mtop.push.device.update request with the current device id, user name and app
 * version, and reports whether the server accepted it. Unlike registration, it sends a pushToken
 * signed from the app key, the device id and the saved push key. It adds the session id only when
 * one exists. On success syncPaser sets no data; UpdateThread reads only the success flag and
 * error code.
 */
package android.taobao.push.helper;

import android.app.Application;
import android.taobao.apirequest.SyncRequest;
import android.taobao.chardet.StringUtils;
import android.taobao.common.TaoSDK;
import android.taobao.connector.ApiResponse;
import android.taobao.push.ResultDO;
import android.taobao.push.util.PushUtils;
import android.taobao.tutil.TaoApiRequest;
import android.taobao.util.TaoLog;
import android.taobao.util.SignUtils;

public class UpdateRegisterHelper implements SyncRequest {

	private String deviceId; // 设备号

	private String userName; // 用户名

	private String version; // appversion

	private String sid;
	private Application appContext;

	public UpdateRegisterHelper( Application context, String sid , String deviceId,
			String userName, String version) {
		this.deviceId = deviceId;
		this.userName = userName;
		this.version = version;
		this.sid = sid;
		this.appContext = context;
	}

	@Override
	public String getApiUrl() {

		TaoApiRequest api = new TaoApiRequest();

		api.addParams("v", "1.0");
		api.addParams("api", "mtop.push.device.update");
		if (null != userName) {
			api.addDataParam("userInfo", userName);
		}
		api.addDataParam("appVersion", version);
		api.addDataParam("deviceId", deviceId);
		// The device id signed here is the current one, while the push key is the saved one. After
		// a device id change, the token therefore combines the new id with the key from the
		// earlier registration.
		api.addDataParam("pushToken", SignUtils.sign(TaoSDK.SDKGlobal.sAppkey+deviceId+PushUtils.getPushKey(appContext)));

		// An empty sid is left out, so the request is still sent without a login session.
		if (!StringUtils.isEmpty(sid)){

			api.addParams("sid", sid);
		}

		String requestUrl = api.generalRequestUrl(TaoSDK.SDKGlobal.sApiBaseUrl);

		TaoLog.Logd("push", "UpdateRegisterHelper url:"
				+ requestUrl);

		return requestUrl;
	}

	@Override
	public Object syncPaser(byte[] result) {
		ResultDO resultDO = new ResultDO();

		if (null == result || 0 == result.length) {
			resultDO.setSucess(false);
			resultDO.setError_code("ERROR_UNKNOW");
			resultDO.setError_Msg("未知错误");
			return resultDO;
		}

		try {

			ApiResponse ar = new ApiResponse();

			String jsonstr = new String(result, "UTF-8");
			TaoLog.Logd("push",
					"UpdateRegisterHelper result:"
							+ jsonstr);
			// Unlike RegisterHelper, this does not accept APP_REGISTERED; every reply that is not
			// a success carries the server's code and text.
			if (ar.parseResult(jsonstr).success == true) {

				resultDO.setSucess(true);

				return resultDO;

			} else {
				resultDO.setSucess(false);
				resultDO.setError_code(ar.parseResult(jsonstr).errCode);
				resultDO.setError_Msg(ar.parseResult(jsonstr).errInfo);
				return resultDO;
			}

		} catch (Exception e) {

			resultDO.setSucess(false);
			resultDO.setError_code("ERROR_UNKNOW");
			resultDO.setError_Msg("未知错误");

			return resultDO;

		}
	}

}
