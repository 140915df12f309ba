/*
 * Requests a page of info items for a user, filtered by the optional dtype and type, and parses
 * them into a TagItemsResult. page starts at 1 and size at 20, and both are always sent. The
 * reply's keys are mapped onto TagItem fields whose names differ from them.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListRequest extends BaseApiRequest {
	private String uid;
	private String dtype;
	private String type;
	private int page = 1;
	private int size = 20;

	@Override
	protected String getUrl() {
		return "http://www.shop-service.example/ajax/get_info_list.do";
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// uid, dtype and type are each left out when null.
		if (uid != null) {
			request.addParams("uid", uid);
		}
		if (dtype != null) {
			request.addParams("dtype", dtype);
		}
		if (type != null) {
			request.addParams("type", type);
		}

		request.addParams("page", Integer.toString(page));
		request.addParams("size", Integer.toString(size));

	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		TagItemsResult r = (TagItemsResult) result;
		r.totalPage = json.getInt("totalPage");
		r.currentPage = json.getInt("currentPage");
		r.totalNum = json.getInt("totalNum");

		JSONArray jImgs = json.getJSONArray("itemList");
		ArrayList<TagItem> items = new ArrayList<TagItem>();
		for (int i = 0; i < jImgs.length(); i++) {
			JSONObject object = jImgs.getJSONObject(i);
			TagItem item = new TagItem();
			// The mapping is iid to subtitle, uid to title, did to itemId and img to picUrl.
			item.subtitle = object.getString("iid");
			item.title = object.getString("uid");
			item.itemId = object.getString("did");
			item.picUrl = object.getString("img");
			item.picHeight = object.getInt("picHeight");
			item.picWidth = object.getInt("picWidth");
			items.add(item);
		}
		// items is always assigned, even as an empty list when itemList is empty; a missing
		// itemList throws and fails the whole result.
		r.items = items;

	}

	@Override
	protected ApiResult2 createResult() {
		return new TagItemsResult();
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
