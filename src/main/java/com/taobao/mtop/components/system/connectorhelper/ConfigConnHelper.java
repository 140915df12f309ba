/*
 * Requests the client configuration record and parses it into a Config object. The constants name
 * the JSON keys read by syncPaser; getApiUrl builds a request for a fixed configuration route, and
 * syncPaser copies each key found in the top-level reply JSON into its Config field, leaving
 * absent ones untouched.
 */
package com.taobao.mtop.components.system.connectorhelper;

import android.taobao.connector.ConnectorHelper;
import android.taobao.util.PhoneInfo;
import android.taobao.util.j;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.domain.Config;
import com.taobao.mtop.components.system.util.TaoUrlConfig;
import com.taobao.mtop.components.util.TBResUtils;
import com.taobao.mtop.components.util.TaoApiRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端配置的请求与解析
 */
public class ConfigConnHelper implements ConnectorHelper {

	/**
	 * Read as an int into Config.pay_flow.
	 */
	public static final String PAY_FLOW = "payflow";

	/**
	 * Keys for the three carrier URLs, stored in URL_MOBILE, URL_UNICOM and URL_TELCOM.
	 */
	public static final String MOBILE = "cm";
	public static final String UNICOM = "uc";
	public static final String TELECOM = "ct";

	public static final String GOODSPID = "goodpid";
	public static final String SHOPSPID = "shoppid";
	public static final String RECOMMAND = "recommend";

	/**
	 * Keys for the interval, switch and upload-size settings, all stored as strings.
	 */
	public static final String TBS_INTERVAL = "tbs_interval";
	public static final String LBS_INTERVAL = "lbs_interval";
	public static final String TBS_SWITCHER = "tbs_switcher";
	public static final String LBS_SWITCHER = "lbs_switcher";
	public static final String TBS_UPSIZE = "tbs_upsize";

	public static final String SMS_CHANNEL = "smschannel";

	private TBSessionData session;
	/**
	 * Requested item names joined with commas.
	 */
	private StringBuffer items;

	public ConfigConnHelper(TBSessionData session, String[] param) {
		this.session = session;
		this.items = new StringBuffer();
		// The separator goes before every item but the first, so {"a","b","c"} becomes "a,b,c"; an
		// empty array leaves it empty and a null array throws NullPointerException.
		for (int i = 0; i < param.length; i++) {
			if (i != 0) {
				items.append(",");
			}
			this.items.append(param[i]);
		}
	}

	@Override
	public String getApiUrl() {
		String deviceID = PhoneInfo.getImei(session.getApplicationContext());
		String imsi = PhoneInfo.getImsi(session.getApplicationContext());

		// This TaoApiRequest overload takes no timestamp argument, unlike the one the login
		// helpers use.
		TaoApiRequest requestApi = new TaoApiRequest(session.getAppKey(), session.getAppSecret(), session.getTtid(),
				null, null, "androidClient", deviceID, imsi);
		// Type and version ride inside the api name itself rather than as separate parameters.
		requestApi.api = "com.taobao.client.getTms&type=tms&v=*";

		// The data parameter is appended to the string generalRequestUrl returns, already
		// percent-encoded, so it is added after that call has finished.
		return requestApi.generalRequestUrl(TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.
				getApplicationContext(), "api3_base_url")))
				+ "&data={%22route%22:%22rgn.mobile.twc-android-config%22}";
	}

	@Override
	public Object syncPaser(byte[] data) {
		Config config = new Config();
		try {
			String dataStr = new String(data, "UTF-8");
			// Unlike the other helpers, the whole body is read as plain JSON rather than through
			// ApiResponse.
			JSONObject json = new JSONObject(dataStr);
			if (json.has(PAY_FLOW)) {
				// getInt also accepts a numeric string; a non-numeric value throws, and through
				// the catch below no later field is read.
				config.pay_flow = json.getInt(PAY_FLOW);
			}
			if (json.has(MOBILE)) {
				config.URL_MOBILE = j.a(json.getString(MOBILE));
			}
			if (json.has(UNICOM)) {
				config.URL_UNICOM = j.a(json.getString(UNICOM));
			}
			if (json.has(TELECOM)) {
				config.URL_TELCOM = j.a(json.getString(TELECOM));
			}
			if (json.has(GOODSPID)) {
				config.GOODSPID = j.a(json.getString(GOODSPID));
			}
			if (json.has(SHOPSPID)) {
				config.SHOPSPID = j.a(json.getString(SHOPSPID));
			}
			if (json.has(RECOMMAND)) {
				// get returns the raw value, so only the string "1" sets true; a JSON number 1 is
				// an Integer, not equal to "1", and gives false.
				if (json.get(RECOMMAND).equals("1")) {
					config.recommand = true;
				} else {
					config.recommand = false;
				}
			}
			if (json.has(TBS_INTERVAL)) {
				config.TBS_INTERVAL = j.a(json.getString(TBS_INTERVAL));
			}
			if (json.has(LBS_INTERVAL)) {
				config.LBS_INTERVAL = j.a(json.getString(LBS_INTERVAL));
			}
			if (json.has(TBS_SWITCHER)) {
				config.TBS_SWITCHER = j.a(json.getString(TBS_SWITCHER));
			}
			if (json.has(LBS_SWITCHER)) {
				config.LBS_SWITCHER = j.a(json.getString(LBS_SWITCHER));
			}
			if (json.has(TBS_UPSIZE)) {
				config.TBS_UPSIZE = j.a(json.getString(TBS_UPSIZE));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Returned even after an exception, holding only the fields set before it.
		return config;
	}
}
