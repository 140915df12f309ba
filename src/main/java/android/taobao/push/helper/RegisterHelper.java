/*
 * Builds the mtop.push.device.register request from the device id, an optional user name and the
 * app version, and parses the reply for RegisterThread. It sends no sid or pushToken; this path
 * runs only when no push key is saved.
 */
package android.taobao.push.helper;

import android.taobao.apirequest.SyncRequest;
import android.taobao.common.TaoSDK;
import android.taobao.connector.ApiResponse;
import android.taobao.push.ResultDO;
import android.taobao.tutil.TaoApiRequest;
import android.taobao.util.TaoLog;

public class RegisterHelper implements SyncRequest {

	private String deviceId;// 设备号

	private String userName;// 用户名

	private String version; // appversion

	public RegisterHelper(String deviceId, String userName, String version) {
		this.deviceId = deviceId;
		this.userName = userName;
		this.version = version;
	}

	@Override
	public String getApiUrl() {

		TaoApiRequest api = new TaoApiRequest();

		api.addParams("v", "1.0");
		api.addParams("api", "mtop.push.device.register");
		// A null user name leaves out userInfo; an empty string is still sent.
		if (null != userName) {
			api.addDataParam("userInfo", userName);
		}
		api.addDataParam("appVersion", version);
		api.addDataParam("deviceId", deviceId);

		String requestUrl = api.generalRequestUrl(TaoSDK.SDKGlobal.sApiBaseUrl);

		TaoLog.Logd("push", "register url:" + requestUrl);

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
			TaoLog.Logd("push", "register result:" + jsonstr);
			// An APP_REGISTERED error code is also treated as success, so a device that is already
			// registered still gets a push key from ar.data. If a failed reply has a null errCode,
			// equals throws and the catch returns ERROR_UNKNOW, which RegisterThread retries.
			if (ar.parseResult(jsonstr).success == true || ar.parseResult(jsonstr).errCode.equals("APP_REGISTERED")) {

				resultDO.setSucess(true);

				
				// optString gives an empty string when push_key is absent, and RegisterThread
				// saves whatever string is returned.
				resultDO.setData(ar.data.optString("push_key"));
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
