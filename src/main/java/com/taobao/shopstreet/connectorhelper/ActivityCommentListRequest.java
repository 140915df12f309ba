/*
 * Builds the paged request for an activity's comment list and turns the reply into a
 * CommentListResult. The base class calls fillParams while forming the URL, then createResult and
 * parseJson once a successful reply is read. The activity id and page must be set before the URL
 * is built.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCommentListRequest extends BaseApiRequest {

	private String activityId;
	/**
	 * Pages start at 1, and the page size stays at 10 because this class has no setter for it.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	protected String getUrl() {
		return "http://www.shop-service.example/ajax/activity/get_activity_comment_list.do";
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// activity_id is left out when unset, while page, page_size and imgSize are always sent.
		if (activityId != null) {
			request.addParams("activity_id", activityId);
		}
		request.addParams("page", Integer.toString(page));
		request.addParams("page_size", Integer.toString(pageSize));
		request.addParams("imgSize", "40");
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		CommentListResult r = (CommentListResult) result;
		r.totalCount = json.getInt("totalCount");
		r.totalPage = json.getInt("totalPage");

		JSONArray list = json.getJSONArray("msgList");
		// When msgList is empty, the messages field is never assigned by this method.
		if (list != null && list.length() > 0) {
			ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
			for (int i = 0; i < list.length(); i++) {
				CommentItem comment = new CommentItem();
				JSONObject obj = list.getJSONObject(i);
				comment.headImg = obj.getString("headImg");
				comment.nick = obj.getString("nick");
				comment.time = obj.getString("time");
				comment.msg = obj.getString("msg");
				// The comment's messageId comes from the reply's itemId key.
				comment.messageId = obj.getLong("itemId");
				comment.userId = obj.getLong("userId");
				comments.add(comment);
			}
			r.messages = comments;
		}

	}

	@Override
	protected ApiResult2 createResult() {
		return new CommentListResult();
	}

}
