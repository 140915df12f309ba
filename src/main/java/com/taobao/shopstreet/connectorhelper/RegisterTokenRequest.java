/*
 * Registers a client token with the server under love_base_url and reads back the login flag and
 * status into a RegisterTokenResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTokenRequest extends BaseApiRequest {

	private String token;
	private int clientType;
	private String clientVersion;

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url)
				+ "/ajax/client/register_token.do";
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		if (token != null) {
			request.addParams("token", token);
		}
		// client_type is always sent and is 0 unless setClientType was called; token and
		// client_version are sent only when set.
		request.addParams("client_type", Integer.toString(clientType));
		if (clientVersion != null) {
			request.addParams("client_version", clientVersion);
		}

	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		RegisterTokenResult r = (RegisterTokenResult) result;
		// A reply missing isLogin or status makes the base class report failure with code 2.
		r.isLogin = json.getBoolean("isLogin");
		r.status = json.getString("status");
	}

	@Override
	protected ApiResult2 createResult() {
		return new RegisterTokenResult(this);
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
}
