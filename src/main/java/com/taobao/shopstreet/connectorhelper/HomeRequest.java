/*
 * Loads the home screen with no parameters and splits the reply into banner and icon entries. Each
 * element of the banners and icons arrays becomes a HomeEntry whose numeric type code decides, in
 * parseParams, where target and uid come from. An element that fails to parse is dropped on its
 * own, so the rest of the list still loads.
 */
package com.taobao.shopstreet.connectorhelper;

import android.taobao.connector.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRequest extends BaseApiRequest {

	@Override
	protected String getUrl() {
		return "http://www.shop.example/go/rgn/love_street/ios/io-v2.php";
	}

	@Override
	protected void fillParams(ApiRequest request) {
		
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 result) throws JSONException {
		HomeResult rs = (HomeResult) result;
		
		JSONArray banners = json.getJSONArray("banners");
		JSONArray icons = json.getJSONArray("icons");
		
		// position is 1-based within its own array and keeps counting past dropped elements: if
		// the second banner fails, the third still gets position 3.
		for (int i = 0; i < banners.length(); i++) {
			// A JSONException from a missing key, or a NumberFormatException from a non-numeric
			// type in parseParams, skips only this element.
			try {
				HomeEntry entry = new HomeEntry(this);
				entry.type = banners.getJSONObject(i).getString("type");
				entry.img = banners.getJSONObject(i).getString("img");
				entry.text = banners.getJSONObject(i).getString("txt");
				entry.position = i + 1;
				
				parseParams(banners.getJSONObject(i), entry);
				
				entry.banner = true;
				rs.banners.add(entry);
			} catch (JSONException e) {
				
			} catch (NumberFormatException e) {
				
			}
		}
		
		for (int i = 0; i < icons.length(); i++) {
			try {
				HomeEntry entry = new HomeEntry(this);
				entry.type = icons.getJSONObject(i).getString("type");
				entry.img = icons.getJSONObject(i).getString("img");
				entry.text = icons.getJSONObject(i).getString("txt");
				entry.position = i + 1;
				
				parseParams(icons.getJSONObject(i), entry);

				entry.banner = false;
				rs.icons.add(entry);
			} catch (JSONException e) {
				
			} catch (NumberFormatException e) {
				
			}
		}
	}

	/**
	 * For types 5 and 12 the keys are read from the element itself; every other type, unknown
	 * codes included, reads from the nested params object, and a missing params throws
	 * JSONException.
	 */
	private void parseParams(JSONObject o, HomeEntry entry)
			throws JSONException {
		
		if (Integer.parseInt(entry.type) == 5 || Integer.parseInt(entry.type) == 12) {
			// NOOP
		} else {
			o = o.getJSONObject("params");
		}
		
		// Type 1 takes tabId, 2 and 4 take tagId, 3 takes keyword, 6 takes iid plus uid, 7 takes
		// id and 8 takes aid plus uid; 5, 12 and unknown codes leave target null.
		switch (Integer.parseInt(entry.type)) {
		case 1:
			entry.target = o.getString("tabId");
			break;
		case 2:
		case 4:
			entry.target = o.getString("tagId");
			break;
		case 3:
			entry.target = o.getString("keyword");
			break;
		case 5:
			break;
		case 6:
			entry.target = o.getString("iid");
			entry.uid = o.getString("uid");
			break;
		case 7:
			entry.target = o.getString("id");
			break;
		case 8:
			entry.target = o.getString("aid");
			entry.uid = o.getString("uid");
			break;
		default:
			break;
		}
	}

	@Override
	protected ApiResult2 createResult() {
		return new HomeResult(this);
	}
	
	
}
