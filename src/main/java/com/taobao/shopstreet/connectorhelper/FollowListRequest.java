/*
 * Pages through a user's follows or fans list. type picks both the endpoint in getUrl and the
 * array key in parseJson, so it must be set before the request runs. fillParams sends uid when set
 * plus page and size, and parseJson copies the paging counters and one FollowUser per entry into a
 * FollowListResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListRequest extends BaseApiRequest {
	
	private String uid;
	/**
	 * page starts at 1 and size at 20; setPage changes the page, while size keeps 20 because it
	 * has no setter.
	 */
	private int page = 1;
	private int size = 20;
	private int type;

	@Override
	protected String getUrl() {
		String url;
		// Only 1 selects the follows endpoint; 2 and every other value, including the default 0,
		// select fans.
		switch (type) {
		case 1:
			url = "http://api.shop.example/ajax/get_follows.do";
			break;
		case 2:
			url = "http://api.shop.example/ajax/get_fans.do";
			break;
		default:
			url = "http://api.shop.example/ajax/get_fans.do";
			break;
		}
		return url;
	}

	public void setPage(int nextPage) {
		page = nextPage;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		
		if (uid != null) {
			request.addParams("uid", uid);
		}
		request.addParams("page", Integer.toString(page));
		request.addParams("size", Integer.toString(size));
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		FollowListResult rs = (FollowListResult) result;
		rs.currentPage = json.getInt("currentPage");
		rs.totalPage = json.getInt("totalPage");
		rs.totalNum = json.getInt("totalNum");
		
		JSONArray array;
		// The array key matches the endpoint chosen in getUrl: type 1 reads "follows", any other
		// type "fans".
		if (type != 1) {
			array = json.getJSONArray("fans");
		} else {
			array = json.getJSONArray("follows");
		}
		ArrayList users = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			FollowUser user = new FollowUser(this);
			user.pic = o.getString("pic");
			user.fansCount = o.getInt("fansCount");
			// Reply keys are renamed on the way in: isMyFollow becomes myFollow, loc becomes
			// location and userNick becomes nick.
			user.myFollow = o.getBoolean("isMyFollow");
			user.location = o.getString("loc");
			user.star = o.getString("star");
			user.userId = o.getString("userId");
			user.nick = o.getString("userNick");
			
			users.add(user);
		}
		rs.users = users;
	}

	@Override
	protected ApiResult2 createResult() {
		return new FollowListResult(this);
	}

	public void setType(int type) {
		this.type = type;
	}

}
