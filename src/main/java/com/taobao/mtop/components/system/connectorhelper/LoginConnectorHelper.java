/*
 * Builds the password login request and parses the reply into a LoginInfo. getApiUrl encrypts the
 * password with the server-supplied RSA public key, attaches check-code fields and a topToken
 * derived from app credentials, user name and time; syncPaser fills session fields on success, or
 * the error code and text on failure, plus the check-code URL and id when the server asks for one.
 * The constants name both request parameters and reply keys.
 */
package com.taobao.mtop.components.system.connectorhelper;

import android.taobao.connector.ApiResponse;
import android.taobao.connector.ConnectorHelper;
import android.taobao.util.PhoneInfo;
import android.taobao.util.RSAUtil;
import android.taobao.util.j;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.util.TaoHelper;
import com.taobao.mtop.components.system.util.TaoUrlConfig;
import com.taobao.mtop.components.util.TBResUtils;
import com.taobao.mtop.components.util.TaoApiRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名密码登录的请求与解析
 */
public class LoginConnectorHelper implements ConnectorHelper {

	// 参数列表

	public static final String TIME = "time";
	/**
	 * DYSIGNTOKEN and TOKEN share the value "token"; the request's signtoken and the reply's token
	 * field both use that key.
	 */
	public static final String DYSIGNTOKEN = "token";
	public static final String USERNAME = "username";
	public static final String TOKEN = "token";
	public static final String CHECKCODE = "checkCode";
	public static final String CHECKCODEID = "checkCodeId";
	public static final String APPKEY = "appKey";
	public static final String TOPTOKEN = "topToken";

	// 服务端返回的登入数据信息
	public static final String SID = "sid";
	public static final String TOPSESSION = "topSession";
	public static final String ECODE = "ecode";
	public static final String NICK = "nick";
	public static final String USERID = "userId";
	public static final String CHECKCODEURL = "checkCodeUrl";

	private TBSessionData session;
	private String time;
	private String pubKey;
	private String userName;
	private String password;
	private String signtoken;
	private String checkCode;
	private String CheckCodeId;
	private String appkey;
	private String appsec;

	public LoginConnectorHelper(TBSessionData session, String pubKey, String userName, String password, String nick,
			String token, String time, String checkCode, String checkcodeId, String signtoken, String appkey,
			String appsec) {
		this.session = session;
		this.pubKey = pubKey;
		this.userName = userName;
		this.password = password;
		this.time = time;
		this.checkCode = checkCode;
		this.CheckCodeId = checkcodeId;
		this.signtoken = signtoken;
		this.appkey = appkey;
		this.appsec = appsec;
	}

	@Override
	public String getApiUrl() {
		TaoApiRequest requestApi = new TaoApiRequest(session.getAppKey(), session.getAppSecret(), session.getTtid(),
				null, null, "v2", PhoneInfo.getImei(session.getApplicationContext()), PhoneInfo
						.getImsi(session.getApplicationContext()), time);
		requestApi.api = "com.taobao.client.sys.login";
		requestApi.addDataParam(USERNAME, userName);
		try {
			// RSAUtil.pubKey is a static field, so this replaces it for all its users; it has to
			// be set before encrypt is called.
			RSAUtil.pubKey = RSAUtil.generateRSAPublicKey(pubKey);
			// The encrypted bytes become a String in the platform default charset. If key parsing
			// or encryption throws, the exception is only printed and the request goes out without
			// a password parameter.
			requestApi.addDataParam("password", new String(RSAUtil.encrypt(password)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Token and check-code fields are added exactly as the caller passed them, null included.
		requestApi.addDataParam(TOKEN, signtoken);
		requestApi.addDataParam(CHECKCODE, checkCode);
		requestApi.addDataParam(CHECKCODEID, CheckCodeId);
		requestApi.addDataParam("appKey", appkey);
		// topToken = signgbk(appkey + signgbk(appsec) + userName + time); userName takes the place
		// nick has in auto-login, and the value is computed whether or not app credentials were
		// given.
		String topToken = TaoHelper.signgbk(appkey+TaoHelper.signgbk(appsec)+userName+time);
		requestApi.addDataParam("topToken", topToken);
		return requestApi.generalRequestUrl(TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.
				getApplicationContext(), "api3_base_url")));
	}

	@Override
	public Object syncPaser(byte[] data) {
		LoginInfo loginInfo = new LoginInfo();
		// A null data array or any other exception is caught below and the LoginInfo is returned
		// with whatever was set before the failure.
		try {
			ApiResponse result = new ApiResponse();
			String dataStr = new String(data, "UTF-8");
			if (result.parseResult(dataStr).success) {
				// 登入成功
				JSONObject data1 = result.data;
				// sid and nick are read with getString and are required; every other success field
				// may be absent and then stays null. A missing sid throws before anything is set.
				loginInfo.sid = j.a(data1.getString(SID));
				if (data1.has(ECODE)) {
					loginInfo.ecode = j.a(data1.getString(ECODE));
				}

				if (data1.has(TOKEN)) {
					loginInfo.token = j.a(data1.getString(TOKEN));
				}
				if (data1.has(TIME)) {
					loginInfo.time = j.a(data1.getString(TIME));
				}
				loginInfo.nick = j.a(data1.getString(NICK));
				if (data1.has(USERID)) {
					loginInfo.userid = j.a(data1.getString(USERID));
				}
				if (data1.has(TOPSESSION)) {
					loginInfo.topsession = j.a(data1.getString(TOPSESSION));
				}
			} else {
				// The check-code case expects checkCodeUrl and checkCodeId in the data block; if
				// either is missing, getString throws before errCode and errinfo are copied.
				if ("ERROR_NEED_CHECK_CODE".equals(result.errCode)) {
					JSONObject data1 = result.data;
					loginInfo.checkCodeUrl = data1.getString(CHECKCODEURL);
					loginInfo.checkCodeId = data1.getString(CHECKCODEID);
					loginInfo.errCode = result.errCode;
					loginInfo.errinfo = result.errInfo;
				} else {
					// Other failures carry only the error code and text.
					loginInfo.errCode = result.errCode;
					loginInfo.errinfo = result.errInfo;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginInfo;
	}

	/**
	 * 登录结果信息
	 */
	public class LoginInfo {
		/**
		 * After syncPaser, a non-null sid marks success, errCode marks a failure, and checkCodeUrl
		 * a check-code request.
		 */
		public LoginInfo() {
			this.sid = null;
			this.ecode = null;
			this.token = null;
			this.time = null;
			this.topsession = null;
			this.errinfo = null;

			this.nick = null;
			this.userid = null;
			this.errCode = null;

			this.checkCodeId = null;
			this.checkCodeUrl = null;
		}

		public String sid;
		public String ecode;
		public String token;
		public String time;
		public String topsession;
		public String errinfo;

		public String nick;
		public String userid;
		public String errCode;
		// for checkcode
		public String checkCodeId;
		public String checkCodeUrl;
	}
}
