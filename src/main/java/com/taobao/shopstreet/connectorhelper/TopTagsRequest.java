/*
 * Fetches the top tags, with num setting how many to request, and maps each one to an AlbumInfo
 * with a name, id and attention count.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopTagsRequest extends BaseApiRequest {

	/**
	 * Starts at 0 and is always sent, even when setNum was never called.
	 */
	private int num;

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url)
				+ "/mobile/d12/top_tags.do";
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		request.addParams("num", Integer.toString(num));
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		TopTagsResult r = (TopTagsResult) result;
		JSONArray jTags = json.getJSONArray("tags");
		ArrayList<AlbumInfo> tags = new ArrayList<AlbumInfo>();
		for (int i = 0; i < jTags.length(); i++) {
			JSONObject object = jTags.getJSONObject(i);
			AlbumInfo tag = new AlbumInfo();
			tag.name = object.getString("tagName");
			tag.id = object.getLong("tagId");
			// The attention value becomes the tag's count.
			tag.count = object.getInt("attention");
			tags.add(tag);
		}
		r.tags = tags;

	}

	@Override
	protected ApiResult2 createResult() {
		return new TopTagsResult(this);
	}

}
