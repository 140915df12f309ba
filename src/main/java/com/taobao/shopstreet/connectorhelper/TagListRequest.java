/*
 * Fetches a tag list from a URL the caller supplies: getUrl returns the field as it is, so setUrl
 * must come first. No parameters are added, and parseJson maps each entry's tagName and tagId into
 * an AlbumInfo.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagListRequest extends BaseApiRequest {

	private String url;

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		TagListResult rs = (TagListResult) result;
		
		// The list sits under the key array; a missing key throws JSONException.
		JSONArray array = json.getJSONArray("array");
		ArrayList tags = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			AlbumInfo tag = new AlbumInfo();
			tag.name = o.getString("tagName");
			tag.id = o.getLong("tagId");
			tags.add(tag);
		}
		rs.tags = tags;
	}

	@Override
	protected ApiResult2 createResult() {
		return new TagListResult(this);
	}

}
