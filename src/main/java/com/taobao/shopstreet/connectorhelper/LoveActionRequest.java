/*
 * Sends a love or unlove action: fillParams sends whichever of data id, user id, item id and album
 * id are set, and always sends type and love. parseJson reads the login state, count, status and
 * message into a LoveActionResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveActionRequest extends BaseApiRequest {
	
	private String dataId;
	private String userId;
	private String itemId;
	private int type;
	private boolean love;
	private String albumId;

	@Override
	protected String getUrl() {
		return "http://api.shop.example/ajax/love_action.do?_input_charset=utf-8";
	}

	public void setType(int t) {
		type = t;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		if (dataId != null) {
			request.addParams("did", dataId);
		}
		if (userId != null) {
			request.addParams("uid", userId);
		}
		if (itemId != null) {
			request.addParams("iid", itemId);
		}
		if (albumId != null) {
			request.addParams("aid", albumId);
		}
		// type and love are always sent, so a request with neither set goes out as type 0 and love
		// false.
		request.addParams("type", Integer.toString(type));
		request.addParams("love", Boolean.toString(love));
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		// All four keys are required; a missing one throws JSONException from its get call.
		LoveActionResult rs = (LoveActionResult) result;
		rs.loggedIn = json.getBoolean("isLogin");
		rs.count = json.getInt("num");
		rs.status = json.getInt("status");
		rs.message = json.getString("msg");
	}

	public void setLove(boolean love) {
		this.love = love;
	}

	@Override
	protected ApiResult2 createResult() {
		return new LoveActionResult(this);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

}
