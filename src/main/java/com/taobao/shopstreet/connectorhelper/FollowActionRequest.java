/*
 * Sends a follow action for one user: the target id goes out only when set, the integer type
 * always goes out, and the reply is not parsed.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

public class FollowActionRequest extends BaseApiRequest {
	
	private String followUserId;
	private int type;

	@Override
	protected String getUrl() {
		return "http://api.shop.example/ajax/love_jie_follow_action.do";
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		if (followUserId != null) {
			request.addParams("follow_userid", followUserId);
		}
		
		// type is 0 when setType is never called, and that 0 is still sent.
		request.addParams("type", Integer.toString(type));
	}

	public void setFollowUserId(String followUserId) {
		this.followUserId = followUserId;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {
		
	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}
	
}
