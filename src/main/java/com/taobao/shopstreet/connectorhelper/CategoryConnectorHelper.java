/*
 * Fetches category data from a URL supplied by the caller. It turns the array field into a
 * CategoryListResult in which each CategoryItem carries its CategoryTag entries.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取分类信息
 */
public class CategoryConnectorHelper extends BaseApiRequest {
	/**
	 * Empty until setUrl is called; no parameters are added, so everything the server needs must
	 * be in this URL.
	 */
	private String url = "";

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void fillParams(ApiRequest r) {
	}

	/** 设置URL
	 * @param url string
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	protected void parseJson(JSONObject json, ApiResult2 resultObj) throws JSONException {
		CategoryListResult result = (CategoryListResult)resultObj;
		JSONArray array = json.getJSONArray("array");
		
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				CategoryItem category = new CategoryItem(this);
				JSONObject item = array.getJSONObject(i);
				category.catName = item.getString("catName");
				category.catPic = item.getString("catPic");
				category.catUrl = item.getString("catUrl");
				// Every category needs catName, catPic, catUrl and a tags array, and every tag
				// needs all four of its fields; one missing key throws JSONException and aborts
				// the parse.
				JSONArray tags = item.getJSONArray("tags");
				
				for (int j = 0; j < tags.length(); j++) {
					CategoryTag tag = new CategoryTag(this);
					JSONObject tagItem = tags.getJSONObject(j);
					tag.tagName = tagItem.getString("tagName");
					tag.tagPic = tagItem.getString("tagPic");
					tag.tagId = tagItem.getLong("tagId");
					tag.bigImg = tagItem.getBoolean("bigImg");
					// Tags and categories keep the server's order.
					category.tags.add(tag);
				}
				
				result.categories.add(category);
			}
		}
	}

	@Override
	protected ApiResult2 createResult() {
		return new CategoryListResult(this);
	}

}
