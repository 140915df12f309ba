/*
 * Adds device and channel parameters to every ApiRequest, taken from static fields that init must
 * set before any URL is built. Data parameters are gathered separately and sent as one JSON string
 * under "data". generalRequestUrl adds these, signs URLs containing the configured pattern, strips
 * appSecret and ecode, defaults v to "*", then defers to the base class.
 */
package android.taobao.tutil;

import android.content.Context;
import android.taobao.connector.ApiRequest;
import android.taobao.util.PhoneInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaoApiRequest extends ApiRequest {

	protected HashMap dataParams = new HashMap();

	private static String ttid = null;
	private static String imei = null;
	private static String imsi = null;

	private static String appKey = null;
	private static String appSecret = null;
	private static String signedUrlPattern = null;

	@SuppressWarnings("hiding")
	public static void init(Context context, String _ttid, String _appkey,
			String _appSecret, String _signedUrlPattern) {
		ttid = _ttid;
		imei = PhoneInfo.getImei(context);
		imsi = PhoneInfo.getImsi(context);

		appKey = _appkey;
		appSecret = _appSecret;
		signedUrlPattern = _signedUrlPattern;
	}

	public void addDataParam(String name, String val) {
		// Pairs with a null name or value are dropped silently.
		if (name != null && val != null)
			dataParams.put(name, val);
	}

	public void addDataParam(Map params) {
		if (params != null) {
			// Keys and values must be Strings, or the cast throws ClassCastException.
			for (Object o : params.entrySet().toArray()) {
				Map.Entry en = (Map.Entry) o;
				addDataParam((String) en.getKey(), (String) en.getValue());
			}
		}
	}

	public void addParams(Map params) {
		if (params != null) {
			for (Object o : params.entrySet().toArray()) {
				Map.Entry en = (Map.Entry) o;
				addParams((String) en.getKey(), (String) en.getValue());
			}
		}
	}

	protected void processDataParam() {
		if (dataParams.size() > 0) {
			JSONObject json = new JSONObject(dataParams);
			super.addParams("data", json.toString());
		}
	}

	@Override
	public String generalRequestUrl(String strUrl) {
		addParams("ttid", ttid);
		
		addParams("imei", imei);
		addParams("imsi", imsi);

		processDataParam();

		// Throws NullPointerException if init has not set signedUrlPattern.
		if (strUrl.contains(signedUrlPattern)) {
			Date date = new Date();
			long timestamp = date.getTime() / 1000;
			// The timestamp is in seconds; a t the caller already set is kept.
			if (!this.params.containsKey("t"))
				addParams("t", String.valueOf(timestamp));
			addParams("appKey", appKey);
			addParams("appSecret", appSecret);
			// The sign is added while appSecret is still among the params, which are then stripped
			// of it before the URL is built.
			super.addParams("sign", getSign(strUrl));
		}
		if (this.params.containsKey("appSecret"))
			this.params.remove("appSecret");
		if (!this.params.containsKey("v"))
			this.params.put("v", "*");
		if (this.params.containsKey("ecode"))
			this.params.remove("ecode");

		return super.generalRequestUrl(strUrl);
	}

}
