/*
 * Sends the partner number and the sign-in code to the bind endpoint, and reads nothing beyond the
 * base result. Both setters must be called before sending. An unset partner goes out as 0 and an
 * unset code as null.
 */
package com.taobao.shopstreet.api;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;

import org.json.JSONObject;

/**
 * Hands the code that a partner site's sign-in page gave back to the server, which binds that site
 * (3 Renren, 4 Sina, 7 Qzone) to the signed-in user.
 */
public class BindRequest extends BaseApiRequest {
	private String authCode;
	private int partnerId;

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/ajax/share/bind_partner.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		request.addParams("partner", Integer.toString(partnerId));
		request.addParams("code", authCode);
	}

	/**
	 * A bind answer has no fields of its own, so only the base result decides success.
	 */
	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {
	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}
}
