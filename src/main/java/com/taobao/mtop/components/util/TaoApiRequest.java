/*
 * Collects the parameters of one API call and turns them into a signed GET URL. The constructor
 * stores the fixed fields, and addParams and addDataParam gather extra query pairs and data
 * fields. generalRequestUrl signs the request with SecretUtil and appends everything as query
 * parameters. All fields are read only when the URL is built, so parameters added after a call
 * appear only in later URLs.
 */
package com.taobao.mtop.components.util;

import android.net.Uri;
import android.taobao.util.UrlCoder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TAO API request packet including request parameters.
 * 
 */
public class TaoApiRequest {
	// common parameters
	private String appKey = null;
	/**
	 * appSecret and ecode go only into the signature and are never put in the URL.
	 */
	private String appSecret = null;
	private String ttid = null;
	private String sid = null;
	private String ecode = null;
	private String imei = null;
	private String imsi = null;
	private String time = null;
	private String v = null;

	// vital parameters
	public String api = null;

	// other parameters
	private HashMap params = new HashMap();
	/**
	 * All data fields are serialized together as one JSON object for the data parameter, and the
	 * signature covers that JSON through its digest.
	 */
	private HashMap dataParams = new HashMap();

	/**
	 * Used only for URL encoding; the signature always encodes as UTF-8.
	 */
	private String charset = "UTF-8";

	/**
	 * 初始化TaoApi请求，时间取当前秒数
	 */
	public TaoApiRequest(String appKey, String appSecret, String ttid,
			String sid, String ecode, String v, String imei, String imsi) {
		// The default time is whole seconds since the epoch, e.g. 1700000000999 ms becomes
		// "1700000000".
		this(appKey, appSecret, ttid, sid, ecode, v, imei, imsi,
				String.valueOf(new Date().getTime() / 1000));
	}

	/**
	 * 初始化TaoApi请求
	 */
	public TaoApiRequest(String appKey, String appSecret, String ttid,
			String sid, String ecode, String v, String imei, String imsi,
			String time) {
		super();

		this.appKey = appKey;
		this.appSecret = appSecret;
		this.ttid = ttid;
		this.sid = sid;
		this.ecode = ecode;
		this.v = v;
		this.imei = imei;
		this.imsi = imsi;
		this.time = time;
	}

	/**
	 * 添加一个体相关参数。参数值将会用JSONObject转化成对应的String字符串。
	 * 
	 * @param key
	 * @param value
	 */
	public void addDataParam(String key, String value) {
		// A pair with a null key or value is dropped, and a repeated key replaces the earlier
		// value.
		if (key != null && value != null) {
			this.dataParams.put(key, value);
		}
	}

	/**
	 * 添加一个体相关参数 map。参数值将会用JSONObject转化成对应的String字符串。
	 * 
	 * @param m
	 */
	public void addDataParam(Map m) {
		if (m != null) {
			// Keys and values are cast to String, so a non-String entry throws ClassCastException.
			Object[] arrays = m.entrySet().toArray();
			for (int i = 0; i < arrays.length; i++) {
				addDataParam((String) ((Map.Entry) arrays[i]).getKey(),
						(String) ((Map.Entry) arrays[i]).getValue());
			}
		}
	}

	/**
	 * 添加一个参数。参数值将会用URLEncode转化成对应的String字符串。
	 * 
	 * @param key
	 * @param value
	 */
	public void addParams(String key, String value) {
		if (key != null && value != null) {
			this.params.put(key, value);
		}
	}

	/**
	 * 添加一个参数 map。参数值将会用URLEncode转化成对应的String字符串。
	 * 
	 * @param m
	 */
	public void addParams(Map m) {
		if (m != null) {
			Object[] arrays = m.entrySet().toArray();
			for (int i = 0; i < arrays.length; i++) {
				addParams((String) ((Map.Entry) arrays[i]).getKey(),
						(String) ((Map.Entry) arrays[i]).getValue());
			}
		}
	}

	/**
	 * 获得客户端通用请求string，url为空时返回空串。
	 */
	public String generalRequestUrl(String url) {
		String rs = "";
		// A null or empty url returns "" without signing.
		if (url != null && url.length() != 0) {
			// 解析URL
			Uri _uri = Uri.parse(url);
			Uri.Builder builder = _uri.buildUpon();

			String path = _uri.getPath();
			// An empty path gets an empty segment, so the query follows a path rather than the
			// bare host.
			if (path == null || path.length() == 0) {
				builder.appendPath("");
			}

			// json转化string
			String dataParamsJson = (String) (dataParams.size() > 0 ? (new JSONObject(
					dataParams)).toString() : null);

			// 计算签名
			String sn = SecretUtil.getSign(appKey, appSecret, api, v,
					imei, imsi, dataParamsJson, time, ecode);

			// 设置API
			if (api != null) {
				// The signature above covers api, v, imei, imsi, time, ecode, the data JSON, the
				// app key and the secret, but not ttid, sid or the extra params. With no data
				// fields the JSON is null, which SecretUtil signs as the empty string.
				builder.appendQueryParameter("api", UrlCoder.encode(api, charset));
			}

			// 设置版本号
			builder.appendQueryParameter("v", UrlCoder.encode(v, charset));

			// 设置时间
			if (time != null) {
				builder.appendQueryParameter("t", UrlCoder.encode(time, charset));
			}

			// 设置ttid
			builder.appendQueryParameter("ttid", UrlCoder.encode(ttid, charset));

			// 设置imei
			builder.appendQueryParameter("imei", UrlCoder.encode(imei, charset));

			// 设置imsi
			builder.appendQueryParameter("imsi", UrlCoder.encode(imsi, charset));

			// 设置其他参数
			if (params.size() > 0) {
				// params is a HashMap, so the extra parameters come out in no fixed order.
				Object[] arrays = params.entrySet().toArray();
				for (int i = 0; i < arrays.length; i++) {
					builder.appendQueryParameter(
							UrlCoder.encode((String) ((Map.Entry) arrays[i]).getKey(),
									charset),
							UrlCoder.encode((String) ((Map.Entry) arrays[i]).getValue(),
									charset));
				}
			}

			// 设置data
			if (dataParams.size() > 0) {
				// Sent only when there are data fields, matching the null JSON used for the
				// signature.
				builder.appendQueryParameter("data",
						UrlCoder.encode(dataParamsJson, charset));
			}

			// 设置appKey
			builder.appendQueryParameter("appKey", UrlCoder.encode(appKey, charset));

			// 设置session id
			if (sid != null) {
				builder.appendQueryParameter("sid", UrlCoder.encode(sid, charset));
			}

			// 设置签名
			builder.appendQueryParameter("sign", UrlCoder.encode(sn, charset));

			// appendQueryParameter percent-encodes its already encoded arguments a second time.
			// Uri.decode removes that outer layer, leaving each value encoded once by UrlCoder.
			rs = Uri.decode(builder.toString());
		} else {
			rs = "";
		}
		return rs;
	}

	/**
	 * 设置字符集
	 * 
	 * @param charset
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
}
