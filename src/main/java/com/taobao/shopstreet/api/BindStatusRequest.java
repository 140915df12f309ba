/*
 * Calls the bind status endpoint with no parameters. It reads the two ids into the
 * BindStatusResponse that createResult supplies.
 */
package com.taobao.shopstreet.api;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the ids a new show post is made under: the picture field id and the item
 * (shopId) that the uploaded photos join. Answers a BindStatusResponse.
 */
public class BindStatusRequest extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/ajax/show/bind_status.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		// The cast holds because createResult always makes a BindStatusResponse.
		BindStatusResponse response = (BindStatusResponse) result;
		// getLong throws JSONException when a key is missing, so both ids must be present or the
		// parse fails.
		response.fieldId = json.getLong("fieldId");
		response.shopId = json.getLong("shopId");
	}

	@Override
	protected ApiResult2 createResult() {
		return new BindStatusResponse();
	}
}
