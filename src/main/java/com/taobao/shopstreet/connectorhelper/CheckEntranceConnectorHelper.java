/*
 * Reads the entrance state from check_entrance.do. parseJson copies a set of flags plus
 * defaultTopic into a CheckEntranceResult and turns each entry of topics into a Topic. Topic is
 * Parcelable so it can travel in an Intent or Bundle; its fields are written and read in one fixed
 * order, with open carried as a string.
 */
package com.taobao.shopstreet.connectorhelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.taobao.connector.ApiRequest;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckEntranceConnectorHelper extends BaseApiRequest {
	public static class Topic implements Parcelable {
		public String topicUrl;
		public String name;
		public String icon;
		public boolean open;
		public int type;
		
		public Topic() {
			topicUrl = "";
			name = "";
			icon = "";
			open = false;
			type = 0;
		}
		
		/**
		 * Must read in exactly the order writeToParcel writes (icon, name, open, topicUrl, type);
		 * any mismatch shifts every field.
		 */
		Topic(Parcel p) {
			this.icon = p.readString();
			this.name = p.readString();
			// open travels as the text true or false, and anything other than true, in any letter
			// case, reads back as false.
			this.open = Boolean.parseBoolean(p.readString());
			this.topicUrl = p.readString();
			this.type = p.readInt();
		}
		
		@Override
	    public int describeContents() {
	        return 0;
	    }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(icon);
			dest.writeString(name);
			dest.writeString(Boolean.toString(open));
			dest.writeString(topicUrl);
			dest.writeInt(this.type);
		}
	    
	    public static final Parcelable.Creator CREATOR = new TopicCreator();
	}
	
	@Override
	protected String getUrl() {
		return ShopStreetApp.instance.getString(R.string.love_base_url) + "/mobile/d12/check_entrance.do";
	}

	@Override
	protected void fillParams(ApiRequest r) {
	}

	@Override
	protected void parseJson(JSONObject json, ApiResult2 resultObj)
			throws JSONException {
		CheckEntranceResult result = (CheckEntranceResult)resultObj;
		// Names differ from the JSON keys: canSign sets presentVisible, openCoupon sets
		// redPacketEnabled, intoMy sets showMine, isEnd sets ended, isOpen sets entranceOpen and
		// isShow sets activityStarted. Every key is required, and a missing one throws
		// JSONException.
		result.presentVisible = json.getBoolean("canSign");
		result.redPacketEnabled = json.getBoolean("openCoupon");
		result.defaultTopic = json.getInt("defaultTopic");
		result.showMine = json.getBoolean("intoMy");
		result.ended = json.getBoolean("isEnd");
		result.entranceOpen = json.getBoolean("isOpen");
		result.activityStarted = json.getBoolean("isShow");
		JSONArray topics = json.getJSONArray("topics");
		// topics is required as well; its entries are added in server order, and each needs all
		// five fields.
		for (int i = 0; i < topics.length(); i++) {
			Topic t = new Topic();
			JSONObject topic = topics.getJSONObject(i);
			t.icon = topic.getString("icon");
			t.name = topic.getString("name");
			t.open = topic.getBoolean("open");
			t.topicUrl = topic.getString("topicUrl");
			t.type = topic.getInt("type");
			result.topics.add(t);
		}
	}

	@Override
	protected ApiResult2 createResult() {
		return new CheckEntranceResult(this);
	}
}
