/*
 * Looks up the tags that share a category with a given tag. It returns them as AlbumInfo entries,
 * together with the category name, in a SiblingTagsResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiblingTagsRequest extends BaseApiRequest {
	private String tagId;

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url)
				+ "/mobile/d12/get_sibling_tags.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// tag_id is skipped both when it is null and when it has length 0.
		if (tagId != null && tagId.length() > 0) {
			request.addParams("tag_id", tagId);
		}

	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		SiblingTagsResult r = (SiblingTagsResult) result;

		JSONArray jTags = json.getJSONArray("tags");
		ArrayList<AlbumInfo> tags = new ArrayList<AlbumInfo>();
		for (int i = 0; i < jTags.length(); i++) {
			JSONObject object = jTags.getJSONObject(i);
			AlbumInfo tag = new AlbumInfo();
			tag.name = object.getString("tagName");
			tag.id = object.getLong("tagId");
			tags.add(tag);
		}
		r.tags = tags;

		// catName is read after tags is stored, so if it is missing the result already holds tags
		// but is still marked failed.
		r.catName = json.getString("catName");

	}

	@Override
	protected ApiResult2 createResult() {

		return new SiblingTagsResult(this);

	}
}
