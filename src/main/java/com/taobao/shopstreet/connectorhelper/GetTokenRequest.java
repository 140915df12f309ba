/*
 * Asks the server for a token and login state, sending only the common parameters, and stores
 * isLogin and token in a GetTokenResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenRequest extends BaseApiRequest {

	@Override
	protected String getUrl() {

		return ShopStreetApp.instance.getString(R.string.love_base_url)
				+ "/ajax/get_token.do";

	}

	@Override
	protected void fillParams(ApiRequest request) {

	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		GetTokenResult r = (GetTokenResult) result;
		r.isLogin = json.getBoolean("isLogin");
		// Both keys are required, so a reply without them fails with error code 2.
		r.token = json.getString("token");
	}

	@Override
	protected ApiResult2 createResult() {

		return new GetTokenResult(this);
	}
}
