/*
 * All values are fixed in the constructor and written as form parameters when sent. Nothing is
 * read back beyond the base result.
 */
package com.taobao.shopstreet.model;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;

import org.json.JSONObject;

/**
 * Shares an item, show, album or activity to a partner site (3 Renren, 4 Sina, 7 Qzone) with the
 * user's text; the server posts it with the user's binding to that site. Needs the session and
 * token.
 */
public class ShareRequest extends BaseApiRequest {
	private int partner;
	private int type;
	private String id;
	private String userId;
	private String content;

	public ShareRequest(int partner, int type, String id, String userId, String content) {
		this.partner = partner;
		this.type = type;
		this.id = id;
		this.userId = userId;
		this.content = content;
		// Set here, so every share carries the session and token whatever the caller does.
		setSidRequired(true);
		setTokenRequired(true);
	}

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/ajax/share/share_to_partner.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// The content may hold non-ASCII text, so the form declares its charset.
		request.addParams("_input_charset", "utf-8");
		request.addParams("partner", Integer.toString(partner));
		request.addParams("type", Integer.toString(type));
		request.addParams("id", id);
		// A null uid, as for an activity, leaves the parameter out entirely rather than sending it
		// empty.
		if (userId != null) {
			request.addParams("uid", userId);
		}
		request.addParams("content", content);
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {
	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}
}
