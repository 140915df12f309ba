/*
 * Sends the show and owner ids to the show detail endpoint and maps the JSON answer onto an
 * ItemDetailResponse. The setters fill the ids first, and setReturnJson decides whether the
 * session goes along. parseJson uses the strict org.json getters, so any missing key throws and
 * the whole parse fails.
 */
package com.taobao.shopstreet.model;

import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse;
import com.taobao.shopstreet.connectorhelper.ItemPicture;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a show (data type 3: a user's post of photos with the shops that sell what it shows) as an
 * ItemDetailResponse of type 3, its shopList holding one HashMap (name, price, url) per shop.
 */
public class AssembleDetailRequest extends BaseApiRequest {
	private String itemId;
	private String userId;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The JSON answer carries the viewer's state (loved, owner), so the session goes with it. */
	public void setReturnJson(boolean returnJson) {
		setSidRequired(returnJson);
	}

	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/ajax/show/show_detail.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		request.addParams("iid", itemId);
		request.addParams("uid", userId);
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		ItemDetailResponse rs = (ItemDetailResponse) result;
		rs.title = json.getString("title");
		rs.avatar = json.getString("avatar");
		rs.nick = json.getString("nick");
		rs.desc = json.getString("desc");
		// the same picture sizes as an item's: 430x430 for the main photo, 210x210 for the strip
		rs.picUrl = json.getString("itemPic") + "_430x430.jpg";
		JSONArray array = json.getJSONArray("picShow");
		// An empty array leaves picShow null, so readers test for null rather than for size zero.
		if (array.length() > 0) {
			rs.picShow = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// The picture is given a null owner.
				ItemPicture picture = new ItemPicture(null);
				picture.id = o.getLong("id");
				picture.parentId = o.getLong("pid");
				// For example, a url u.jpg becomes u.jpg_210x210.jpg, just as the main picture
				// a.jpg became a.jpg_430x430.jpg.
				picture.url = o.getString("url") + "_210x210.jpg";
				picture.createTime = o.getLong("ctime");
				rs.picShow.add(picture);
			}
		}
		rs.commentNum = json.getInt("commentNum");
		rs.loveNum = json.getInt("loveNum");
		rs.loved = json.getBoolean("isLoved");
		rs.ownItem = json.getBoolean("isOwner");
		rs.uid = json.getLong("uid");
		rs.infoId = json.getLong("infoId");
		// Set to 3 here, whatever the answer holds, which marks the response as a show.
		rs.type = 3;
		// Always created, so a show with no shops gets an empty list, never null. Each shop must
		// have name, price and url.
		rs.shopList = new ArrayList();
		JSONArray shops = json.getJSONArray("shopList");
		for (int i = 0; i < shops.length(); i++) {
			JSONObject o = shops.getJSONObject(i);
			HashMap shop = new HashMap();
			shop.put("name", o.getString("name"));
			shop.put("price", o.getString("price"));
			shop.put("url", o.getString("url"));
			rs.shopList.add(shop);
		}
	}

	@Override
	protected ApiResult2 createResult() {
		// Built without an owner request, so its owner field is null.
		return new ItemDetailResponse(null);
	}
}
