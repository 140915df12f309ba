/*
 * Describes an album edit call: setters store the album id, title, reason, user id and category
 * id, fillParams sends each non-null field as a parameter, and the reply body is not read, so the
 * caller gets a plain ApiResult2.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

public class AlbumEditRequest extends BaseApiRequest {

	private String aid;
	private String title;
	private String tags;
	private String reason;
	private String uid;
	private String catId;

	@Override
	protected String getUrl() {
		// The utf-8 charset travels in the query string here, whereas SearchRequest adds it as a
		// parameter.
		return "http://api.shop.example/album/edit_album_action.do?_input_charset=utf-8";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		if (aid != null) {
			request.addParams("aid", aid);
		}
		
		if (title != null) {
			request.addParams("title", title);
		}
		
		if (tags != null) {
			request.addParams("tags", tags);
		}
		
		if (reason != null) {
			request.addParams("reason", reason);
		}
		
		if (uid != null) {
			request.addParams("uid", uid);
		}
		
		if (catId != null) {
			request.addParams("catId", catId);
		}
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {
		
	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

}
