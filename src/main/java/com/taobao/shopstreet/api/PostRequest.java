/*
 * Gathers the post's ids, text and share choices through setters, sends them to the post endpoint,
 * and reads nothing but the base result. The ids come from a BindStatusResponse, so that request
 * must answer before this one is filled. Unset flags go out as false and unset ids as 0.
 */
package com.taobao.shopstreet.api;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;

import org.json.JSONObject;

/**
 * Publishes a show post whose photos were uploaded under fieldId and shopId, with its text, and
 * shares it to the partner sites chosen.
 */
public class PostRequest extends BaseApiRequest {
	private long fieldId;
	private long shopId;
	private String content;
	private boolean shareRenren;
	private boolean shareQzone;
	private boolean shareSina;

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setShareRenren(boolean shareRenren) {
		this.shareRenren = shareRenren;
	}

	public void setShareQzone(boolean shareQzone) {
		this.shareQzone = shareQzone;
	}

	public void setShareSina(boolean shareSina) {
		this.shareSina = shareSina;
	}

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/ajax/show/post_show.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// Declares the form's charset so the server reads the text, which may hold non-ASCII, as
		// UTF-8.
		request.addParams("_input_charset", "utf-8");
		request.addParams("fieldId", Long.toString(fieldId));
		// The shopId field goes out under the parameter name iid.
		request.addParams("iid", Long.toString(shopId));
		request.addParams("content", content);
		// Each flag is sent as the text true or false, for example renren=true.
		request.addParams("renren", Boolean.toString(shareRenren));
		request.addParams("qzone", Boolean.toString(shareQzone));
		request.addParams("sina", Boolean.toString(shareSina));
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {
	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}
}
