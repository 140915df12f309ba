/*
 * Fetches one item's details from get_item.do, sending item_id and tagId when they are set, and
 * copies the reply into an ItemDetailResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailConnectorHelper extends BaseApiRequest {

	private String itemId;
	private String tagId;
	
	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/mobile/d12/get_item.do";
	}

	@Override
	protected void fillParams(ApiRequest r) {
		if (itemId != null) {
			r.addParams("item_id", itemId);
		}
		if (tagId != null) {
			r.addParams("tagId", tagId);
		}
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 resultObj)
			throws JSONException {
		// announce, attention, itemId, picUrl, price, promotionPrice, title and wapLink are
		// required, and a missing one throws JSONException. Both prices stay strings, and itemId
		// is read as a long even though it is sent as a string.
		ItemDetailResult result = (ItemDetailResult)resultObj;
		result.announce = json.getString("announce");
		result.attention = json.getInt("attention");
		result.itemId = json.getLong("itemId");
		result.picUrl = json.getString("picUrl");
		result.price = json.getString("price");
		result.promotionPrice = json.getString("promotionPrice");
		result.title = json.getString("title");
		result.wapLink = json.getString("wapLink");
		// The tag object and each of its fields are optional; absent ones leave the result's tagId
		// and tagName untouched.
		if (json.has("tag")) {
			JSONObject tag = json.getJSONObject("tag");
			if (tag.has("tagId")) {
				result.tagId = tag.getLong("tagId");
			}
			if (tag.has("tagName")) {
				result.tagName = tag.getString("tagName");
			}
		}
	}

	@Override
	protected ApiResult2 createResult() {
		return new ItemDetailResult(this);
	}

	/** 设置宝贝ID
	 * @param itemId string
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/** 设置标签ID
	 * @param tagId string
	 */
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}
