/*
 * Request that deletes an album. It sends aid and uid when they are set, plus a type parameter.
 * The reply carries nothing used, so parsing is empty and a plain ApiResult2 is returned.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

/** 删除相册 
 */
public class DeleteAlbumConnectorHelper extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return "http://love.example/ajax/del_user_alb_action.do?";
	}
	
	private String albumId;
	private String userId;
	/**
	 * No setter exists, so every request sends type=2.
	 */
	private int type = 2;
	
	@Override
	protected void fillParams(ApiRequest r) {
		if (albumId != null) {
			r.addParams("aid", albumId);
		}
		
		if (userId != null) {
			r.addParams("uid", userId);
		}
		
		r.addParams("type", Integer.toString(type));
	}
	
	/** 设置相册ID
	 * @param albumId string
	 */
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	
	/** 设置用户ID
	 * @param userId string
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	protected void parseJson(JSONObject json, ApiResult2 resultObj) {
		// result不含任何有用信息
	}
	
	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}
}
