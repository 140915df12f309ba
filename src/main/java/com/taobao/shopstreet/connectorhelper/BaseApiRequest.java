/*
 * Base for the JSON request classes: it builds the request URL and parses the raw reply bytes into
 * an ApiResult2. getApiUrl lets the subclass add its parameters, then appends sid, token, version
 * and a tracelog marker. syncPaser decodes the body using the charset named in the stored
 * content-type header, then clears the headers. It then passes the JSON to parseError or to the
 * subclass's parseJson, depending on isSuccess. The headers map is state shared between the two:
 * getApiUrl may add a Cookie entry, and syncPaser reads content-type before emptying it.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;
import android.taobao.connector.ConnectorHelper;

import com.taobao.shopstreet.c.ShopTokenManager;
import com.taobao.shopstreet.c.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiRequest implements ConnectorHelper {

	/**
	 * These flags switch on extra common parameters, and all of them start off.
	 */
	private boolean sidRequired = false;
	private boolean tokenRequired = false;
	private boolean arrayResponse = false;
	private String version;
	/**
	 * Exposed through getHeaders. It holds the Cookie added when a token is sent, and syncPaser
	 * reads content-type from it.
	 */
	private HashMap headers = new HashMap();

	public void setSidRequired(boolean sidRequired) {
		this.sidRequired = sidRequired;
	}

	public HashMap getHeaders() {
		return headers;
	}

	public void setTokenRequired(boolean tokenRequired) {
		this.tokenRequired = tokenRequired;
	}

	public void setArrayResponse(boolean arrayResponse) {
		this.arrayResponse = arrayResponse;
	}

    private void addCommonParams(ApiRequest request) {
		if (sidRequired) {
			// If there is no session sid, the parameter is silently omitted even when sidRequired
			// is set.
			final String sid = UserSession.getSid();

			if (sid != null)
				request.addParams("sid", sid);

		}
		if (tokenRequired) {
			final String token = ShopTokenManager.getToken();

			if (token != null) {
				request.addParams("_tb_token_", token);
				// The token is sent both as a query parameter and as a cookie.
				this.headers.put("Cookie", "_tb_token_=" + token);
			}
		}
		if (version != null) {
			request.addParams("v", version);
		}

		// tracelog=android is added to every request.
		request.addParams("tracelog", "android");
	}

	protected abstract String getUrl();

	protected abstract void fillParams(ApiRequest request);

	/**
	 * Creates the result object that the response is parsed into.
	 */
	protected abstract ApiResult2 createResult();

	protected abstract void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException;

	@Override
	public String getApiUrl() {
		ApiRequest request = new ApiRequest();
		// The subclass's parameters go in before the common ones.
		fillParams(request);
		addCommonParams(request);
		return request.generalRequestUrl(getUrl());
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public Object syncPaser(byte[] in) {

		// gbk is used unless the content-type header names a charset.
		String charset = "gbk"; // default
		String contentType = (String) this.headers.get("content-type");
		if (contentType != null) {
			String sl = contentType.toLowerCase();
			int idx = sl.indexOf("charset");
			if (idx >= 0) {
				// This skips the 8 characters of "charset=". For example, "text/html;
				// charset=utf-8" gives idx 11 and start 19, and has no later ';' or space, so the
				// charset is "utf-8".
				int start = idx + 8;
				int end = sl.indexOf(";", idx);
				if (end < 0) {
					end = sl.indexOf(" ", idx);
				}
				charset = sl.substring(start, end < 0 ? sl.length() : end);
			}
		}

		// The map is emptied before parsing, which also drops the Cookie added by getApiUrl, so
		// the next request starts empty.
		this.headers.clear();

		ApiResult2 result = createResult();

		if (in != null && in.length > 0) {
			try {
				String json = new String(in, charset);
				boolean success = true;
				JSONObject jObject;
				if (!arrayResponse) {
					jObject = new JSONObject(json);
				} else {
					// array responses are wrapped under the "array" key
					JSONArray jArray = new JSONArray(json);
					jObject = new JSONObject();
					jObject.put("array", jArray);
				}
				// A reply without an isSuccess key counts as success.
				if (jObject.has("isSuccess")) {
					success = jObject.getBoolean("isSuccess");
				}

				// On failure only the server's errCode and msg are copied, and parseJson is never
				// called.
				if (!success) {
					result.setSuccess(success);
					parseError(jObject, result);
				} else {
					result.setSuccess(success);
					parseJson(jObject, result);

				}

			} catch (UnsupportedEncodingException e) {
				// Error codes here are 1 for an unknown charset name and 2 for malformed JSON or a
				// required key missing in parseJson or parseError.
				result.setSuccess(false);
				result.setErrCode(1);
				e.printStackTrace();
			} catch (JSONException e) {
				result.setSuccess(false);
				result.setErrCode(2);
				e.printStackTrace();
			}
		} else {
			// A null or empty body gives success false with error code 0.
			result.setErrCode(0);
			result.setSuccess(false);
		}
		return result;
	}

	private void parseError(final JSONObject json, final ApiResult2 result)
			throws JSONException {
		// Both keys are optional, so an error reply without them leaves the code and message at
		// their defaults.
		if (json.has("errCode")) {
			result.setErrCode(json.getInt("errCode"));
		}
		if (json.has("msg")) {

			result.setMsg(json.getString("msg"));
		}
	}

}
