/*
 * Pages through messages of one type: fillParams sends type and page and adds flag only when it is
 * true. parseJson turns each msg entry into an ItemHolder and attaches user stats, item info and
 * album objects only when those sub-objects are non-empty. The reply's paging counters and the
 * request's own type are copied onto a MessageResult.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest extends BaseApiRequest {

	private int type;
	/**
	 * page has no default, so a request without setPage asks for page 0.
	 */
	private int page;
	private boolean flag;

	@Override
	protected String getUrl() {
		return "http://api.shop.example/ajax/get_msg.do";
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		request.addParams("type", Integer.toString(type));
		request.addParams("page", Integer.toString(page));
		// A false flag is expressed by leaving the parameter out, not by sending false.
		if (flag) {
			request.addParams("flag", "true");
		}
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		MessageResult rs = (MessageResult) result;
		rs.totalNum = json.getInt("totalNum");
		rs.totalPage = json.getInt("totalPage");
		rs.currentPage = json.getInt("currentPage");
		rs.type = type;
		
		JSONArray array = json.getJSONArray("msg");
		ArrayList messages = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// ItemHolder fields carry message data: title holds userId, picUrl userNick, desc
			// star, coverUrl pic, summary time and extra content.
			ItemHolder item = new ItemHolder(this);
			item.title = o.getString("userId");
			item.picUrl = o.getString("userNick");
			item.desc = o.getString("star");
			item.coverUrl = o.getString("pic");
			item.summary = o.getString("time");
			item.extra = o.getString("content");
			
			// num, info and album must each be present as an object; an empty {} means none, and
			// the matching ItemHolder field stays unset.
			JSONObject num = o.getJSONObject("num");
			if (num.length() > 0) {
				UserStats stats = new UserStats(this);
				stats.follows = num.getInt("follows");
				stats.fans = num.getInt("fans");
				stats.items = num.getInt("items");
				stats.albums = num.getInt("albums");
				// UserStats goes into item.detail, ItemInfo into item.stats and the album into
				// item.owner.
				item.detail = stats;
			}
			
			JSONObject info = o.getJSONObject("info");
			if (info.length() > 0) {
				ItemInfo detail = new ItemInfo(this);
				detail.dataId = info.getString("dataId");
				detail.img = info.getString("img");
				detail.infoId = info.getString("infoId");
				detail.nick = info.getString("nick");
				detail.picHeight = info.getInt("picHeight");
				detail.picWidth = info.getInt("picWidth");
				detail.title = info.getString("title");
				detail.userId = info.getString("userId");
				item.stats = detail;
			}
			
			JSONObject album = o.getJSONObject("album");
			if (album.length() > 0) {
				AlbumInfo2 albumInfo = new AlbumInfo2(this);
				albumInfo.albumId = album.getString("albumId");
				albumInfo.desc = album.getString("desc");
				albumInfo.img = album.getString("img");
				albumInfo.nick = album.getString("nick");
				albumInfo.title = album.getString("title");
				albumInfo.userId = album.getString("userId");
				item.owner = albumInfo;
			}
			
			messages.add(item);
		}
		rs.messages = messages;
	}

	@Override
	protected ApiResult2 createResult() {
		return new MessageResult(this);
	}

	public void setPage(int i) {
		page = i;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
