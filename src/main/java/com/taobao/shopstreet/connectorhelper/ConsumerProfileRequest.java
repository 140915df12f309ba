/*
 * Fetches a consumer profile for a given time value and maps it into a ConsumerProfileResult,
 * including the latest tags as AlbumInfo entries. The URL starts from the app's love_base_url
 * string resource, so ShopStreetApp.instance must be set before getUrl runs. The base class calls
 * fillParams, then createResult and parseJson.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerProfileRequest extends BaseApiRequest {

	private String time;

	@Override
	protected String getUrl() {

		return ShopStreetApp.instance.getString(R.string.love_base_url)
				+ "/mobile/d12/my1212.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// Unlike the optional fields in the other requests, time is passed without a null check.
		request.addParams("time", time);
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		ConsumerProfileResult r = (ConsumerProfileResult) result;
		r.nick = json.getString("nick");
		r.buyerSum = json.getInt("buyerSum");
		r.avatarUrl = json.getString("avatar");
		r.cost = json.getString("cost");
		r.costDesc = json.getString("costDesc");
		// Several server keys map to differently named fields: addict to rank, hesitate to title,
		// loyal to grade and num to priceChanged.
		r.rank = json.getString("addict");
		r.rankDesc = json.getString("addictDesc");
		r.title = json.getString("hesitate");
		r.titleDesc = json.getString("hesitateDesc");
		r.grade = json.getString("loyal");
		r.gradeDesc = json.getString("loyalDesc");
		r.priceChanged = json.getInt("num");
		r.time = json.getString("time");
		// Every key read here is required: a missing one throws JSONException, and the base class
		// marks the result failed with code 2.
		r.checkedIn = json.getBoolean("alreadySigned");
		JSONArray tagsJson = json.getJSONArray("tags");
		ArrayList<AlbumInfo> tags = new ArrayList<AlbumInfo>();
		for (int i = 0; i < tagsJson.length(); i++) {
			JSONObject tagJson = tagsJson.getJSONObject(i);
			AlbumInfo tag = new AlbumInfo();
			tag.name = tagJson.getString("tagName");
			tag.id = tagJson.getLong("tagId");
			tags.add(tag);
		}

		r.latestTags = tags;

	}

	@Override
	protected ApiResult2 createResult() {

		return new ConsumerProfileResult(this);
	}
}
