/*
 * Fetches a user's profile by id into a UserInfoResult. This includes rank, nick, a follow flag,
 * an optional picture and counters from the nested num object.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseApiRequest {

	private String userId;

	/**
	 * The id is fixed at construction; it is sent as userId and copied into the result.
	 */
	public UserInfoRequest(String userId) {
		this.userId = userId;
	}

	@Override
	protected String getUrl() {
		return "http://www.shop-service.example/ajax/love_jie_user_info.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		request.addParams("userId", userId);
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		UserInfoResult r = (UserInfoResult) result;

		r.userId = userId;
		r.rank = json.getString("rank");
		// All ten counters come from the num object.
		JSONObject numBlock = json.getJSONObject("num");
		if (numBlock != null) {
			r.pics = numBlock.getInt("pics");
			r.items = numBlock.getInt("items");
			r.fans = numBlock.getInt("fans");
			r.album = numBlock.getInt("album");
			r.atten = numBlock.getInt("atten");
			r.beLoves = numBlock.getInt("beLoves");
			r.loves = numBlock.getInt("loves");
			r.loveAlbum = numBlock.getInt("loveAlbum");
			r.loveItem = numBlock.getInt("loveItem");
			r.loveDapei = numBlock.getInt("loveDapei");

		}
		r.nick = json.getString("nick");
		r.ifAtten = json.getBoolean("ifAtten");
		// userPic is the only optional key, and it becomes null when absent.
		if (json.has("userPic")) {
			r.userPic = json.getString("userPic");
		} else {
			r.userPic = null;
		}
	}

	@Override
	protected ApiResult2 createResult() {

		return new UserInfoResult(this);
	}

}
