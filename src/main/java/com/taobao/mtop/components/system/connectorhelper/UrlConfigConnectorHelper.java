/*
 * Fetches the component URL table and records each entry in TaoUrlConfig for the current session.
 * getApiUrl asks for a fixed route with type tms; syncPaser walks ten named sections of the reply
 * and addItem stores every key and value of each, so the result lives in TaoUrlConfig and
 * syncPaser itself always returns null.
 */
package com.taobao.mtop.components.system.connectorhelper;

import android.net.Uri;
import android.taobao.connector.ConnectorHelper;
import android.taobao.util.PhoneInfo;
import android.taobao.util.UrlCoder;
import android.util.Log;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.util.TaoUrlConfig;
import com.taobao.mtop.components.util.TBResUtils;
import com.taobao.mtop.components.util.TaoApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件URL配置的请求与解析，解析结果写入TaoUrlConfig
 */
public class UrlConfigConnectorHelper implements ConnectorHelper {
	private TBSessionData session;

	public UrlConfigConnectorHelper(TBSessionData session) {
		this.session = session;
	}

	public Object asyncPaser(byte[] data) {
		return null;
	}

	@Override
	public Object syncPaser(byte[] data) {
		try {
			String dataStr = new String(data, "UTF-8");
			Log.v("UrlConfigConnectorHelper", "[Data] " + dataStr);
			// Sections are read in a fixed order; a key already stored by an earlier section is
			// passed to addUrl again with the later value.
			JSONObject json = new JSONObject(dataStr);
			addItem(json.optJSONObject("toplogin"));
			addItem(json.optJSONObject("order"));
			addItem(json.optJSONObject("pay"));
			addItem(json.optJSONObject("detail"));
			addItem(json.optJSONObject("logistics"));
			addItem(json.optJSONObject("search"));
			addItem(json.optJSONObject("trade"));
			addItem(json.optJSONObject("ww"));
			addItem(json.optJSONObject("favorite"));
			addItem(json.optJSONObject("comm"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void addItem(JSONObject json) {
		try {
			// A section missing from the reply arrives as null from optJSONObject and is only
			// logged.
			if (json != null) {
				JSONArray nameArr = json.names();
				for (int i = 0; i < nameArr.length(); i++) {
					if (i < json.length()) {
						String key = (String) nameArr.get(i);
						// optString turns non-string values, such as numbers, into their text
						// form.
						String value = json.optString((String) nameArr.get(i));
						TaoUrlConfig.addUrl(session, key, value);
					}
				}
			} else {
				Log.i("tms-config", "have no!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getApiUrl() {
		String deviceID = PhoneInfo.getImei(session.getApplicationContext());
		String imsi = PhoneInfo.getImsi(session.getApplicationContext());

		TaoApiRequest requestApi = new TaoApiRequest(session.getAppKey(), session.getAppSecret(), session.getTtid(),
				null, null, "*", deviceID, imsi);

		requestApi.api = "com.taobao.client.getTms";
		// The route is sent as a data parameter, while type is appended afterwards.
		requestApi.addDataParam("route", "rgn.mobile.mtop-component-urlconfig");

		// The Uri builder adds type after the URL is built, percent-encoding it; "tms" has no
		// reserved characters, so the value sent is plain tms.
		String uri = Uri.parse(
				requestApi.generalRequestUrl(TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.
						getApplicationContext(), "api3_base_url")))).buildUpon().appendQueryParameter("type", UrlCoder.encode(
				"tms", "UTF-8")).toString();
		return uri;
	}
}
