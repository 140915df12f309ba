/*
 * Request that activates a token. It adds the token as a parameter when one is set, targets
 * active_token.do under the configured base URL, and reads the reply into a StatusResult, taking
 * success from isLogin and the message from status.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONException;
import org.json.JSONObject;

/** 激活token
 */
public class ActiveTokenConnectorHelper extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/ajax/client/active_token.do";
	}

	private String token;
	
	@Override
	protected void fillParams(ApiRequest r) {
		// With no token set, the request carries no token parameter.
		if (token != null) {
			r.addParams("token", token);
		}
	}
	
	/** 设置要激活的token
	 * @param token string
	 */
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 resultObj)
			throws JSONException {
		StatusResult result = (StatusResult)resultObj;
		// getBoolean and getString throw JSONException if either key is missing.
		result.success = json.getBoolean("isLogin");
		result.message = json.getString("status");		
	}

	@Override
	protected ApiResult2 createResult() {
		return new StatusResult(this);
	}

}
