/*
 * Loads a page of the wish list from love_base_url into a WishListData result. Each item is mapped
 * into a ShopInfo, and the result also holds the paging counters.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishListRequest extends BaseApiRequest {

	/**
	 * Both start at 0 and are sent unchanged; the page size travels as ps.
	 */
	private int page;
	private int pageSize;

	@Override
	protected String getUrl() {

		return ShopStreetApp.instance.getString(R.string.love_base_url)
				+ "/mobile/d12/get_wish_list.do";
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		request.addParams("page", Integer.toString(page));
		request.addParams("ps", Integer.toString(pageSize));
	}
	
	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		WishListData r = (WishListData) result;
		// Key mapping: totalNum becomes totalCount, picUrl becomes imageUrl and attention becomes
		// followCount.
		r.totalCount = json.getInt("totalNum");
		r.totalPage = json.getInt("totalPage");
		r.currentPage = json.getInt("currentPage");
		r.pageSize = json.getInt("pageSize");

		JSONArray data = json.getJSONArray("items");
		ArrayList items = new ArrayList();
		for (int i = 0; i < data.length(); i++) {
			JSONObject productJson = data.getJSONObject(i);
			ShopInfo info = new ShopInfo();
			info.itemId = productJson.getLong("itemId");
			info.tagId = productJson.getLong("tagId");
			info.title = productJson.getString("title");
			info.imageUrl = productJson.getString("picUrl");
			// Prices are read as doubles, so a non-numeric value throws and fails the result with
			// code 2.
			info.price = productJson.getDouble("price");
			info.promotionPrice = productJson.getDouble("promotionPrice");
			info.followCount = productJson.getInt("attention");
			info.wantDiscount = productJson.getBoolean("wantDiscount");
			items.add(info);
		}

		// items is an untyped list of ShopInfo, always assigned even when empty.
		r.items = items;

	}

	@Override
	protected ApiResult2 createResult() {

		return new WishListData(this);
	}

	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
