/*
 * Posts a comment on an activity, sending the type plus whichever of content, activity id, parent
 * user id and comment id are set. The reply carries nothing beyond the base success, errCode and
 * msg. So parseJson is empty and a plain ApiResult2 is returned.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONObject;

public class PublishCommentRequest extends BaseApiRequest {
	private int type;
	private String content;
	private String activityId;
	private String parentUserId;
	private String commentId;

	@Override
	protected String getUrl() {
		return "http://www.shop-service.example/ajax/activity/publish_activity_comment.do";
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// _input_charset=utf-8 is always sent first, then type, which is 0 unless setType was
		// called.
		request.addParams("_input_charset", "utf-8");
		request.addParams("type", Integer.toString(type));
		if (content != null) {
			request.addParams("content", content);
		}
		if (activityId != null) {
			request.addParams("activity_id", activityId);
		}
		if (parentUserId != null) {
			request.addParams("parent_user_id", parentUserId);
		}
		if (commentId != null) {
			request.addParams("comment_id", commentId);
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * There is nothing to read here, because success and errors are already set by the base class.
	 */
	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) {

	}

	@Override
	protected ApiResult2 createResult() {
		return new ApiResult2();
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setParentUserId(String parentUserId) {
		this.parentUserId = parentUserId;
	}

}
