/*
 * Builds the auto-login request from a stored token and parses the reply into a result map. The
 * constructor pulls the token and optional app credentials out of a raw Map; getApiUrl stamps the
 * request with the current time in seconds and, when all app credentials are present, adds a
 * derived topToken; syncPaser reports SUCCESS with session fields or FAIL with an error text under
 * the ret key.
 */
package com.taobao.mtop.components.system.connectorhelper;

import android.taobao.connector.ApiResponse;
import android.taobao.connector.ConnectorHelper;
import android.taobao.util.PhoneInfo;
import android.taobao.util.j;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.util.TaoHelper;
import com.taobao.mtop.components.system.util.TaoUrlConfig;
import com.taobao.mtop.components.util.TBResUtils;
import com.taobao.mtop.components.util.TaoApiRequest;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录的请求与解析
 */
public class AutoLoginConnectorHelper implements ConnectorHelper {

	private TBSessionData session;

	private String token;
	private String appkey;
	private String appsec;
	private String nick;

	/**
	 * A missing key leaves its field null; a non-String value under any of the four keys throws
	 * ClassCastException here.
	 */
	public AutoLoginConnectorHelper(TBSessionData session, Map param) {
		this.session = session;
		this.token = (String) param.get("token");
		this.appkey = (String) param.get("appkey");
		this.appsec = (String) param.get("appsec");
		this.nick = (String) param.get("nick");

	}

	@Override
	public String getApiUrl() {
		String deviceID = PhoneInfo.getImei(session.getApplicationContext());
		String imsi = PhoneInfo.getImsi(session.getApplicationContext());
		// 首先获得系统时间
		long time = new Date().getTime();
		// Milliseconds are cut to whole seconds, e.g. 1234567 ms becomes "1234"; the same string
		// feeds both the request and topToken.
		String gegetTime = String.valueOf((time / 1000));
		TaoApiRequest requestApi = new TaoApiRequest(session.getAppKey(), session.getAppSecret(), session.getTtid(),
				null, null, "*", deviceID, imsi, gegetTime);
		requestApi.api = "com.taobao.client.sys.autologin";
		requestApi.addDataParam("token", token);
		// appKey and topToken are added only when appkey, appsec and nick are all non-null;
		// otherwise the request carries only the token.
		if(appkey!=null && appsec!=null && nick!= null){
			// topToken = signgbk(appkey + signgbk(appsec) + nick + seconds), so it changes with
			// the timestamp above.
			String topToken = TaoHelper.signgbk(appkey+TaoHelper.signgbk(appsec)+nick+gegetTime);
			requestApi.addDataParam("appKey", appkey);
			requestApi.addDataParam("topToken", topToken);
		}
		
		return requestApi.generalRequestUrl(TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.
				getApplicationContext(), "api3_base_url")));
	}

	@Override
	public Object syncPaser(byte[] data) {
		Map map = new HashMap();
		try {
			ApiResponse result = new ApiResponse();
			String dataStr = new String(data, "UTF-8");
			// new String never yields null, so only an empty body reaches this branch, and it is
			// reported as a TIMEOUT failure.
			if (dataStr == null || dataStr.length() == 0) {
				map.put("ret", "FAIL");
				map.put("errInfo", "TIMEOUT");
			} else {
				if (result.parseResult(dataStr).success) {
					//返回的sid 和ecode
					JSONObject data1 = result.data;
					// getString throws on a missing sid, ecode, nick or userId; the catch below
					// then returns the map with only the entries put so far.
					map.put("ret", "SUCCESS");
					map.put("sid", j.a(data1.getString("sid")));
					map.put("ecode", j.a(data1.getString("ecode")));
					// topSession is the only optional field of a successful reply.
					if (data1.has("topSession")) {
						map.put("topSession", j.a(data1.getString("topSession")));
					}
					map.put("nick", j.a(data1.getString("nick")));
					map.put("userId", j.a(data1.getString("userId")));
				} else {
					// errInfo is copied straight from the parsed response.
					map.put("ret", "FAIL");
					map.put("errInfo", result.errInfo);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

}
