/*
 * Request that deletes one broadcast entry, sending iid and uid only for the ids that were set.
 * The reply body is not read, and a plain ApiResult2 is returned.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

/** 删除一条广播 
 */
public class DeleteInfoConnectorHelper extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return "http://love.example/ajax/delete_info_action.do";
	}
	
	private String infoId;
	private String userId;
	
	@Override
	protected void fillParams(ApiRequest r) {
		// An unset id is left out rather than sent as an empty value.
		if (infoId != null) {
			r.addParams("iid", infoId);
		}
		
		if (userId != null) {
			r.addParams("uid", userId);
		}
	}
	
	/** 设置广播ID
	 * @param infoId string
	 */
	public void setInfoId(String infoId) {
		this.infoId = infoId;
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
