/*
 * Builds the mtop.push.msg.new request for unread messages of the given types and parses the reply
 * into PushMessageDO entries that carry only id, type and digest. The request carries the same
 * pushToken signature as the single-message fetch. When isPersistent is set, the URL is built from
 * persistUrl instead of the default API base URL. Parsing follows GetPushMessageHelper except that
 * no content is decoded.
 */
package android.taobao.push.helper;

import android.app.Application;
import android.taobao.apirequest.SyncRequest;
import android.taobao.common.TaoSDK;
import android.taobao.connector.ApiResponse;
import android.taobao.push.ResultDO;
import android.taobao.push.util.PushUtils;
import android.taobao.tutil.TaoApiRequest;
import android.taobao.util.TaoLog;
import android.taobao.util.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPushMessageListHelper implements SyncRequest {

	private String username = "";
	private String deviceId = "";
	private boolean isPersistent = false;
	private String messageTypes = "";
	private String sid = "";
	private String persistUrl;
	private Application appcontext;

	public GetPushMessageListHelper(Application context,String persistUrl, String messageTypes, String deviceId,
			String sid, String username, boolean isPersistent) {
		this.username = username;
		this.deviceId = deviceId;
		this.isPersistent = isPersistent;
		this.sid = sid;
		this.messageTypes = messageTypes;
		this.persistUrl = persistUrl;
		this.appcontext = context;
	}

	@Override
	public String getApiUrl() {

		TaoApiRequest api = new TaoApiRequest();

		api.addParams("v", "3.0");
		api.addParams("api", "mtop.push.msg.new");
		api.addDataParam("userInfo", username);
		api.addDataParam("deviceId", deviceId);
		// These values are fixed: every call asks for unread messages with num set to 15.
		api.addDataParam("isRead", "false");
		api.addDataParam("num", "15");
		api.addParams("sid", sid);
		api.addDataParam("type", messageTypes);
		TaoLog.Logd("push", "getMessageList this.deviceId:"
				+ deviceId);

		// The token is signed from the app key, this device id and the saved push key, so it
		// matches only what the current registration stored.
		api.addDataParam("pushToken", SignUtils.sign(TaoSDK.SDKGlobal.sAppkey+deviceId+PushUtils.getPushKey(appcontext)));

		// The default URL is always built first and then replaced when isPersistent is true; both
		// use the same parameters.
		String oldUrl = api.generalRequestUrl(TaoSDK.SDKGlobal.sApiBaseUrl);
		if (isPersistent) {
			oldUrl = api.generalRequestUrl(persistUrl);
		}

		TaoLog.Logd("push", "getmessageList url:"
				+ oldUrl);

		return oldUrl;
	}

	@Override
	public Object syncPaser(byte[] result) {
		ResultDO resultDO = new ResultDO();
		// An empty or missing body is reported as ERROR_UNKNOW rather than as an empty list.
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
					"getmessageList result:"
							+ jsonstr);
			if (ar.parseResult(jsonstr).success == true) {

				JSONObject rt = ar.data;

				// A successful reply without messageList gives success with null data, not an
				// empty list.
				if (rt.has("messageList")) {
					JSONArray array = rt.optJSONArray("messageList");

					int size = array.length();

					List<PushMessageDO> pmdos = new ArrayList<PushMessageDO>();

					for (int i = 0; i < size; i++) {

						// A non-object entry gives null here, and the optString call after it
						// throws into the catch below.
						JSONObject jb = array.optJSONObject(i);

						PushMessageDO pmd = new PushMessageDO();

						pmd.digest = jb.optString("digest");
						pmd.type = jb.optString("type");
						pmd.messageId = jb.optString("messageId");
						TaoLog.Logd("push", "pmd.digest" + pmd.digest);
						TaoLog.Logd("push", "pmd.type" + pmd.type);
						TaoLog.Logd("push",
								"pmd.messageId" + pmd.messageId);

						pmdos.add(pmd);

					}
					resultDO.setSucess(true);
					resultDO.setData(pmdos);
					return resultDO;
				}

				resultDO.setSucess(true);
				resultDO.setData(null);
				return resultDO;
			}
			// On failure the server's code and text are copied; parseResult runs again for each
			// field read.
			resultDO.setSucess(false);
			resultDO.setError_code(ar.parseResult(jsonstr).errCode);
			resultDO.setError_Msg(ar.parseResult(jsonstr).errInfo);
			TaoLog.Logd("push", "setError_code"
					+ ar.parseResult(jsonstr).errCode);
			TaoLog.Logd("push", "setError_Msg"
					+ ar.parseResult(jsonstr).errInfo);
			return resultDO;
		} catch (Exception e) {
			resultDO.setSucess(false);
			resultDO.setError_code("ERROR_UNKNOW");
			resultDO.setError_Msg("未知错误");
			return resultDO;
		}
	}

}
