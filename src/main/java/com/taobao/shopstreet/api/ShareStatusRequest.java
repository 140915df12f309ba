/*
 * Calls the share status endpoint without parameters. It copies three booleans into the
 * ShareStatus made by createResult.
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
 * Asks which partner sites (Renren, Sina, Qzone) the signed-in user has bound. Answers a ShareStatus.
 */
public class ShareStatusRequest extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/ajax/share/share_status.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		// createResult always makes a ShareStatus, so this cast holds.
		ShareStatus status = (ShareStatus) result;
		// getBoolean throws JSONException on a missing key, so a partial answer fails the whole
		// parse. The sina key fills weiboLinked and qzone fills qqLinked.
		status.renrenLinked = json.getBoolean("renren");
		status.weiboLinked = json.getBoolean("sina");
		status.qqLinked = json.getBoolean("qzone");
	}

	@Override
	protected ApiResult2 createResult() {
		return new ShareStatus();
	}
}
