/*
 * Fetches the category tree: type, tabId and tagId are sent when set, and parseJson turns the
 * reply's groups.subCats array into CategoryGroup objects. Each group gets its own nested list of
 * CategorySub, and the finished list is stored on the CategoryResult that createResult supplies.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest extends BaseApiRequest {

	private String type;
	private String tabId;
	private String tagId;

	@Override
	protected String getUrl() {
		return "http://api.shop.example/ajax/get_item_cat.do";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		if (type != null) {
			request.addParams("type", type);
		}
		if (tabId != null) {
			request.addParams("tabId", tabId);
		}
		if (tagId != null) {
			request.addParams("tagId", tagId);
		}

	}

	public void setType(String o) {
		type = o;
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		// The cast relies on createResult returning a CategoryResult, so the two must change
		// together.
		CategoryResult rs = (CategoryResult) result;
		JSONObject o = json.getJSONObject("groups");
		// The top-level groups sit under groups.subCats, and the same key name is reused one level
		// down for each group's children.
		JSONArray array = o.getJSONArray("subCats");
		if (array != null) {
			ArrayList groups = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject group = array.getJSONObject(i);
				CategoryGroup g = new CategoryGroup(this);
				g.tagId = group.getLong("tagId");
				g.name = group.getString("name");
				g.icon = group.getString("icon");
				g.tabId = group.getLong("tabId");
				
				// Each group must carry a subCats array, even an empty one; a missing key makes
				// getJSONArray throw and abandons the whole parse.
				JSONArray subCats = group.getJSONArray("subCats");
				ArrayList subs = new ArrayList();
				for (int j = 0; j < subCats.length(); j++) {
					JSONObject sub = subCats.getJSONObject(j);
					CategorySub s = new CategorySub();
					s.tagId = sub.getLong("tagId");
					s.name = sub.getString("name");
					s.icon = sub.getString("icon");
					s.tabId = sub.getLong("tabId");
					subs.add(s);
				}
				g.subCats = subs;
				
				groups.add(g);
			}
			rs.groups = groups;
		}
	}

	@Override
	protected ApiResult2 createResult() {
		return new CategoryResult(this);
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

}
