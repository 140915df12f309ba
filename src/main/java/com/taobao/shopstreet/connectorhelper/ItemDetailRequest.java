/*
 * Fetches one item's detail page. The constructor fixes the item id, user id and two integer
 * codes, fillParams sends the ids, and parseJson copies the reply's fields, picture list and
 * counters into an ItemDetailResponse. type and source are never sent; they are only copied onto
 * the response.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailRequest extends BaseApiRequest {
	
	private String itemId;
	private String userId;
	private String dataId;
	private int type;
	private int source;

	public ItemDetailRequest(String itemId, String userId, int type, int source) {
		this.itemId = itemId;
		this.userId = userId;
		this.type = type;
		this.source = source;
	}

	@Override
	protected String getUrl() {
		return "http://api.shop.example/ajax/item_detail.do?";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// iid and uid are added without a null check, unlike the optional did.
		request.addParams("iid", itemId);
		request.addParams("uid", userId);
		
		if (dataId != null) {
			request.addParams("did", dataId);
		}
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		ItemDetailResponse rs = (ItemDetailResponse) result;
		rs.title = json.getString("title");
		rs.avatar = json.getString("avatar");
		rs.nick = json.getString("nick");
		rs.followed = json.getBoolean("isFollow");
		rs.desc = json.getString("desc");
		rs.from = json.getString("from");
		rs.time = json.getString("time");
		// The size suffix is appended to the raw URL, so a reply of photo.jpg becomes
		// photo.jpg_430x430.jpg.
		rs.picUrl = json.getString("itemPic") + "_430x430.jpg";
		rs.price = json.getString("price");
		
		JSONArray array = json.getJSONArray("picShow");
		// An empty picShow array leaves the response's picShow unassigned rather than set to an
		// empty list; a missing key makes getJSONArray throw instead.
		if (array != null && array.length() > 0) {
			ArrayList pictures = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				ItemPicture picture = new ItemPicture(this);
				JSONObject o = array.getJSONObject(i);
				picture.id = o.getLong("id");
				picture.parentId = o.getLong("pid");
				// Thumbnails get _210x210.jpg appended in the same way.
				picture.url = o.getString("url") + "_210x210.jpg";
				picture.createTime = o.getLong("ctime");
				
				pictures.add(picture);
			}
			rs.picShow = pictures;
		}
		
		rs.commentNum = json.getInt("commentNum");
		rs.loveNum = json.getInt("loveNum");
		rs.loved = json.getBoolean("isLoved");
		rs.ownItem = json.getBoolean("isOwner");
		rs.wapLink = json.getString("itemWapLink");
		rs.uid = json.getLong("uid");
		rs.infoId = json.getLong("infoId");
		rs.itemId = json.getLong("itemId");
		// type and source come from the constructor, not from the reply.
		rs.type = type;
		rs.source = source;
	}

	@Override
	protected ApiResult2 createResult() {
		return new ItemDetailResponse(this);
	}

}
