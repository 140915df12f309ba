/*
 * Runs a paged item search: query, tag id and category go out when set, while the charset, order,
 * page and pageSize always go out. parseJson turns each itemList entry into a TagItem and stores
 * the list, with the page counters, in a TagItemsResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest extends BaseApiRequest {
	
	private String query;
	/**
	 * A fresh request asks for page 1 with pageSize 20.
	 */
	private int page = 1;
	private String tagId;
	private int pageSize = 20;
	private String cat;
	private int order;

	@Override
	protected String getUrl() {
		return "http://api.shop.example/guang/async_search.htm";
	}

	public void setPage(int nextPage) {
		page = nextPage;
		
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// The charset is sent as a regular parameter here rather than in the URL.
		request.addParams("_input_charset", "utf-8");
		if (query != null) {
			request.addParams("q", query);
		}
		if (tagId != null) {
			request.addParams("tagid", tagId);
		}
		if (cat != null) {
			request.addParams("cat", cat);
		}
		
		// order is 0 when setOrder is never called, and that 0 is still sent.
		request.addParams("order", Integer.toString(order));
		request.addParams("page", Integer.toString(page));
		request.addParams("pageSize", Integer.toString(pageSize));
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		// The cast relies on createResult returning a TagItemsResult.
		TagItemsResult rs = (TagItemsResult) result;
		rs.currentPage = json.getInt("currentPage");
		rs.totalPage = json.getInt("totalPage");
		
		ArrayList items = new ArrayList();
		JSONArray array = json.getJSONArray("itemList");
		for (int i = 0; i < array.length(); i++) {
			// TagItem fields carry search data: title holds uid and subtitle holds infoId, next to
			// the item id, picture URL and picture size.
			TagItem item = new TagItem();
			JSONObject o = array.getJSONObject(i);
			item.title = o.getString("uid");
			item.subtitle = o.getString("infoId");
			item.itemId = o.getString("itemId");
			item.picUrl = o.getString("picUrl");
			item.picWidth = o.getInt("picWidth");
			item.picHeight = o.getInt("picHeight");
			items.add(item);
		}
		rs.items = items;
	}

	@Override
	protected ApiResult2 createResult() {
		return new TagItemsResult();
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setPageSize(int i) {
		pageSize = i;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
