/*
 * Requests one page of items for a tag from get_tag_items.do and reads the paging counts and the
 * item list into a TagItemsResult. Callers set the tag id, page and page size before the request
 * is built.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取商品列表 
 */
public class TagItemsConnectorHelper extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/mobile/d12/get_tag_items.do";
	}

	private String tagId;
	/**
	 * page and pageSize default to 0 and are always sent, so an unset value goes out as 0.
	 */
	private int page;
	private int pageSize;
	
	/** 设置 第几页
	 * @param p int
	 */
	public void setPage(int p) {
		this.page = p;
	}
	
	@Override
	protected void fillParams(ApiRequest r) {
		// tag_id is left out when no tag id has been set.
		if (tagId != null) {
			r.addParams("tag_id", tagId);
		}
		r.addParams("page", Integer.toString(page));
		r.addParams("ps", Integer.toString(pageSize));
	}
	
	/** 设置查询TAG的ID
	 * @param id string
	 */
	public void setTagId(String id) {
		tagId = id;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 resultObj)
			throws JSONException {
		TagItemsResult result = (TagItemsResult)resultObj;
		result.totalNum = json.getInt("totalNum");
		result.totalPage = json.getInt("totalPage");
		result.currentPage = json.getInt("currentPage");
		// The list is built locally and assigned at the end, so result.items stays unset if a
		// missing field throws part way through.
		ArrayList list = new ArrayList();
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			TagItem item = new TagItem();
			JSONObject obj = items.getJSONObject(i);
			// Only these four fields are read; title, subtitle, albumId and feedId are not set
			// here.
			item.itemId = obj.getString("itemId");
			item.picUrl = obj.getString("picUrl");
			item.picWidth = obj.getInt("picWidth");
			item.picHeight = obj.getInt("picHeight");
			list.add(item);
		}
		
		result.items = list;
	}

	@Override
	protected ApiResult2 createResult() {
		return new TagItemsResult();
	}

	/** 设置每页大小
	 * @param ps int
	 */
	public void setPageSize(int ps) {
		pageSize = ps;
	}

}
