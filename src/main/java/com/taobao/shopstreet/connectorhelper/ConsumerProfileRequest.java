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
		r.avatar = json.getString("avatar");
		r.cost = json.getString("cost");
		r.costDesc = json.getString("costDesc");
		r.addict = json.getString("addict");
		r.addictDesc = json.getString("addictDesc");
		r.hesitate = json.getString("hesitate");
		r.hesitateDesc = json.getString("hesitateDesc");
		r.loyal = json.getString("loyal");
		r.loyalDesc = json.getString("loyalDesc");
		r.num = json.getInt("num");
		r.time = json.getString("time");
		r.alreadySigned = json.getBoolean("alreadySigned");
		JSONArray tagsJson = json.getJSONArray("tags");
		ArrayList<AlbumInfo> tags = new ArrayList<AlbumInfo>();
		for (int i = 0; i < tagsJson.length(); i++) {
			JSONObject tagJson = tagsJson.getJSONObject(i);
			AlbumInfo tag = new AlbumInfo();
			tag.name = tagJson.getString("tagName");
			tag.id = tagJson.getLong("tagId");
			tags.add(tag);
		}

		r.tags = tags;

	}

	@Override
	protected ApiResult2 createResult() {

		return new ConsumerProfileResult(this);
	}
}
