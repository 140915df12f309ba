/*
 * Claims a coupon at a URL built from the love_base_url resource, sending only the common
 * parameters. It copies the reply's amount, desc, gotSuccess, msg, status and retry into a
 * CouponResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponRequest extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url)
				+ "/mobile/d12/get_coupon.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {

	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		CouponResult r = (CouponResult) result;

		r.amount = json.getInt("amount");
		r.desc = json.getString("desc");
		r.gotSuccess = json.getBoolean("gotSuccess");
		// This value goes into CouponResult's own msg field, not the one set through setMsg.
		r.msg = json.getString("msg");
		r.status = json.getString("status");
		r.retry = json.getBoolean("retry");

	}

	@Override
	protected ApiResult2 createResult() {

		return new CouponResult(this);
	}
}
