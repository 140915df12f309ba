/*
 * Builds a follow request for one activity id and sends it to a fixed address. It reads nothing
 * back beyond the base result.
 */
package com.taobao.shopstreet.data;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;

import org.json.JSONObject;

/**
 * Tells the server that the signed-in user follows an activity. Needs the session and token.
 */
public class ActivityAttentionRequest extends BaseApiRequest {
	private final String activityId;

	public ActivityAttentionRequest(String activityId) {
		this.activityId = activityId;
		// Both flags are set in the constructor, so every instance carries the session and token.
		// The id is final and set once.
		setSidRequired(true);
		setTokenRequired(true);
	}

	@Override
	protected String getUrl() {
		return "http://www.shop-service.example/ajax/activity/attention_activity.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		request.addParams("activity_id", activityId);
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {
	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}
}
