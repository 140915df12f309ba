/*
 * Builds the request URL for the app token call and parses its reply into a token and a public
 * key. Through the ConnectorHelper interface, getApiUrl supplies the URL and syncPaser turns the
 * response bytes into an AppTokenInfo; both read the app credentials and device identifiers from
 * the shared session.
 */
package com.taobao.mtop.components.system.connectorhelper;

import android.taobao.connector.ApiResponse;
import android.taobao.connector.ConnectorHelper;
import android.taobao.util.PhoneInfo;
import android.taobao.util.j;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.util.TaoUrlConfig;
import com.taobao.mtop.components.util.TBResUtils;
import com.taobao.mtop.components.util.TaoApiRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用token及公钥的请求与解析
 */
public class AppKeyConnectorHelper implements ConnectorHelper {
	//参数列表
	String userName;
	/**
	 * Timestamp handed unchanged to TaoApiRequest; the caller supplies it, unlike the auto-login
	 * helper, which reads the clock itself.
	 */
	String time;
	TBSessionData session;
	
	public AppKeyConnectorHelper(TBSessionData session, String userName,String time){
		this.session = session;
		this.userName = userName;
		this.time = time;
	}

	
	@Override
	public String getApiUrl() {
		// IMEI and IMSI are read from the application context on every call; "v2" is passed
		// through as given.
		TaoApiRequest requestApi = new TaoApiRequest(session.getAppKey(), session.getAppSecret(), session.getTtid(),
				null, null, "v2", PhoneInfo.getImei(session.getApplicationContext()), PhoneInfo
						.getImsi(session.getApplicationContext()), time);
		requestApi.api = "com.taobao.client.sys.getAppToken";
		// The user name is sent under the data key "key".
		requestApi.addDataParam("key", userName);

		return requestApi.generalRequestUrl(TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.
				getApplicationContext(), "api3_base_url")));
	}

	@Override
	public Object syncPaser(byte[] data) {
		// Both fields start null and stay null unless the reply reports success and carries them,
		// so callers must null-check token and pubkey.
		AppTokenInfo appTokenInfo = new AppTokenInfo();
		// A null data array, bad JSON or any other exception is caught below, and the empty
		// AppTokenInfo is still returned rather than an error.
		try {
			ApiResponse result = new ApiResponse();
			String dataStr = new String(data, "UTF-8");
			if (result.parseResult(dataStr).success) {
				//token 和 pubkey
				JSONObject data1 = result.data;
				// Each key is optional; a present value is passed through j.a before it is stored.
				if (data1.has("token")) {
					appTokenInfo.token = j.a(data1.getString("token"));
				}
				if (data1.has("pubKey")) {
					appTokenInfo.pubkey = j.a(data1.getString("pubKey"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appTokenInfo;
	}
	
	/**
	 * 应用token及公钥
	 */
	public class AppTokenInfo {
		public String token;
		public String pubkey;
		
		public AppTokenInfo(){
			this.token = null;
			this.pubkey = null;
		}
	}
	
}
