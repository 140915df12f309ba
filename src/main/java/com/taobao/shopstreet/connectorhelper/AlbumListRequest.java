/*
 * Requests one page of a user's albums, optionally filtered by type, and parses the reply into an
 * AlbumItemsResponse. The response holds page counters and a list of Album objects. Each album
 * carries its own image list, built from its nested img array. The base class drives the calls:
 * fillParams while building the URL, then createResult and parseJson after a successful reply.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListRequest extends BaseApiRequest {

	private String type;
	private String uid;
	private int page = 1;

	@Override
	protected String getUrl() {
		return "http://www.shop-service.example/ajax/album/album_list.do";
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	protected void fillParams(ApiRequest request) {
		// type and uid are sent only when set, while page, which starts at 1, is always sent.
		if (type != null) {
			request.addParams("type", type);
		}
		if (uid != null) {
			request.addParams("uid", uid);
		}
		request.addParams("page", Integer.toString(page));
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result)
			throws JSONException {
		AlbumItemsResponse r = (AlbumItemsResponse) result;

		// Every counter and album key is required: a missing key throws JSONException, and the
		// base class turns that into a failed result with error code 2.
		r.totalNum = json.getInt("totalNum");
		r.pageSize = json.getInt("pageSize");
		r.currentPage = json.getInt("currentPage");
		r.totalPage = json.getInt("totalPage");

		JSONArray jImgs = json.getJSONArray("albums");
		// albums is always assigned, even as an empty list when the array is empty.
		ArrayList<Album> albums = new ArrayList<Album>();
		for (int i = 0; i < jImgs.length(); i++) {
			JSONObject object = jImgs.getJSONObject(i);
			Album album = new Album();
			album.albumId = object.getString("albumId");
			album.title = object.getString("title");
			album.commentNum = object.getInt("commentNum");
			album.itemNum = object.getInt("itemNum");
			album.likeNum = object.getInt("likeNum");
			album.uid = object.getString("uid");

			JSONArray jImg = object.getJSONArray("img");
			ArrayList<TagItem> images = new ArrayList<TagItem>();
			for (int j = 0; j < jImg.length(); j++) {
				JSONObject obj = jImg.getJSONObject(j);
				TagItem image = new TagItem();
				image.picUrl = obj.getString("pic");
				image.picHeight = obj.getInt("picHeight");
				image.picWidth = obj.getInt("picWidth");
				// The image subtitle holds the infoId value, read as a string.
				image.subtitle = obj.getString("infoId");
				images.add(image);
			}
			album.images = images;
			albums.add(album);
		}
		r.albums = albums;

	}

	@Override
	protected ApiResult2 createResult() {
		return new AlbumItemsResponse();
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
