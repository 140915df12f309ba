/*
 * Builds the mtop.push.msg.get request for the full content of the given message ids and turns the
 * JSON reply into a ResultDO holding a list of PushMessageDO. The request is signed with a
 * pushToken made from the app key, the device id and the saved push key. Each message's content
 * field is itself a JSON string. It is parsed and passed, together with the message type, to the
 * MessageCallback, and the callback's return value becomes the entry's content.
 */
package android.taobao.push.helper;

import android.app.Application;
import android.taobao.apirequest.SyncRequest;
import android.taobao.common.TaoSDK;
import android.taobao.connector.ApiResponse;
import android.taobao.push.MessageCallback;
import android.taobao.push.ResultDO;
import android.taobao.push.util.PushUtils;
import android.taobao.tutil.TaoApiRequest;
import android.taobao.util.TaoLog;
import android.taobao.util.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPushMessageHelper implements SyncRequest {

	private String messageIDs = "";
	private String deviceId = "";
	private String username = "";
	private String sid = "";
	private MessageCallback callback;
	private Application context;


	public GetPushMessageHelper(Application context,MessageCallback callback, String messageids, String sid,
			String deviceID, String username) {

		this.messageIDs = messageids;
		this.deviceId = deviceID;
		this.username = username;
		this.sid = sid;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public String getApiUrl() {
		TaoApiRequest api = new TaoApiRequest();
		api.addParams("v", "3.0");
		api.addParams("api", "mtop.push.msg.get");
		api.addParams("sid", sid);
		api.addDataParam("userInfo", username);
		api.addDataParam("messageIds", messageIDs);
		api.addDataParam("deviceId", deviceId);

		// The signature covers the plain concatenation of the app key, the device id and the push
		// key read from saved push info.
		api.addDataParam("pushToken", SignUtils.sign(TaoSDK.SDKGlobal.sAppkey+deviceId+PushUtils.getPushKey(context)));
		String str = api.generalRequestUrl(TaoSDK.SDKGlobal.sApiBaseUrl);
		TaoLog.Logd(
				"push",
				"getPushMessage str:"
						+ str);
		return str;
	}

	@Override
	public Object syncPaser(byte[] result) {

		ResultDO resultDO = new ResultDO();
		// A missing or empty body is reported as ERROR_UNKNOW, the same code the register and
		// update loops retry on.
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
					"getPushMessage result:" + jsonstr);
			// ar.data is read only after parseResult has run on the reply.
			if (ar.parseResult(jsonstr).success == true) {

				JSONObject rt = ar.data;

				// A successful reply without messageList gives success with null data, so callers
				// must treat null as no messages.
				if (rt.has("messageList")) {
					JSONArray array = rt.optJSONArray("messageList");

					int size = array.length();

					List<PushMessageDO> pmdos = new ArrayList<PushMessageDO>();

					for (int i = 0; i < size; i++) {

						// optJSONObject returns null for an entry that is not an object; the
						// optString call after it then throws, and the catch turns the whole reply
						// into ERROR_UNKNOW.
						JSONObject jb = array.optJSONObject(i);

						PushMessageDO pmd = new PushMessageDO();

						String s = jb.optString("content");

						// If the content is not valid JSON this throws; the whole reply then
						// becomes ERROR_UNKNOW and any messages already parsed are dropped.
						JSONObject contentJB = new JSONObject(s);
						pmd.type = jb.optString("type");
						pmd.content = callback.parseContent(contentJB,pmd.type);

						pmd.messageId = jb.optString("messageId");
						TaoLog.Logd("push", "pmd.content"
								+ pmd.content);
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
			resultDO.setSucess(false);
			// parseResult runs again here only to read the error code and text.
			resultDO.setError_code(ar.parseResult(jsonstr).errCode);
			resultDO.setError_Msg(ar.parseResult(jsonstr).errInfo);
			return resultDO;
		} catch (Exception e) {
			e.printStackTrace();

			resultDO.setSucess(false);
			resultDO.setError_code("ERROR_UNKNOW");
			resultDO.setError_Msg("未知错误");
			return resultDO;
		}
	}

}
