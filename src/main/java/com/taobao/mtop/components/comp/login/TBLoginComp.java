/*
 * One process-wide instance holds the current session, the parameters for the next login and the
 * state of the last successful one. start picks a path from the session and parameter types. A
 * component session with a password login goes to the screen; anything else goes to a worker
 * thread that calls login or autoLogin and posts the result to the main thread for report.
 * Successful logins store their fields through setState, and userLoginCB later reports from that
 * stored state when the login screen finishes. Component results travel as TBMsgMgr messages; SDK
 * results go straight to the session's LoginListener.
 */
package com.taobao.mtop.components.comp.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.connector.ApiConnector;
import android.taobao.util.PhoneInfo;

import com.taobao.mtop.components.comp.TBBaseComp;
import com.taobao.mtop.components.msg.TBMsgMgr;
import com.taobao.mtop.components.msg.TBMsgPacket;
import com.taobao.mtop.components.sdk.login.LoginListener;
import com.taobao.mtop.components.sdk.login.TBAutoLoginParams;
import com.taobao.mtop.components.sdk.login.TBLoginFailure;
import com.taobao.mtop.components.sdk.login.TBLoginParams;
import com.taobao.mtop.components.sdk.login.TBLoginSuccess;
import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.connectorhelper.AutoLoginConnectorHelper;
import com.taobao.mtop.components.system.connectorhelper.LoginConnectorHelper;
import com.taobao.mtop.components.util.StringUtil;
import com.taobao.mtop.components.util.TBResUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: TBLoginComp
 * @Description: (登录组件: 用户名密码登录与自动登录, 并保存登录状态)
 * A session of the SDK type logs in on a worker thread and reports to its LoginListener on the
 * main thread. A component session opens the SDK's own LoginActivity for a password login; its
 * results go to the session handler through TBMsgMgr (10200 with a TBLoginSuccess, 10202 on
 * failure).
 */
public class TBLoginComp extends TBBaseComp {

	/**
	 * The session of the login screen that is open, read by LoginActivity.onCreate.
	 */
	public static TBSessionData currentLoginSession = null;

	/**
	 * The single instance, created on the first getInstance call.
	 */
	private static TBLoginComp instance = null;

	/**
	 * Replaced by each getInstance call; start copies it, but userLoginCB uses whatever it holds
	 * at the time of the call.
	 */
	private TBSessionData session;
	/**
	 * The last value setParamsIn accepted; a rejected value leaves it unchanged.
	 */
	private Object params;

	// 登录状态
	private String userId;
	private String usernick;
	private String sid;
	private String ecode;
	private String topsession;
	private String loginToken;
	private boolean autoLogin;
	/**
	 * Failure text of the last failed component-session login, reported by userLoginCB when the
	 * screen gives up.
	 */
	private String errorInfo;

	private TBLoginComp() {
	}

	/**
	 * One login component per process; each call makes the given session the current one.
	 */
	public static synchronized TBLoginComp getInstance(TBSessionData session) {
		if (instance == null) {
			instance = new TBLoginComp();
		}
		instance.session = session;
		return instance;
	}

	@Override
	public boolean setParamsIn(Object param) {
		// Only the two login parameter types are accepted; anything else returns false and keeps
		// the previous parameters.
		if (param instanceof TBLoginParams || param instanceof TBAutoLoginParams) {
			params = param;
			return true;
		}
		return false;
	}

	@Override
	public void start() {
		// Copies taken now tie this login to its own session and parameters, even if getInstance
		// or setParamsIn runs again before the thread does.
		final TBSessionData loginSession = session;
		final Object loginParams = params;
		if (loginSession.getSessionType() == TBSessionData.SESSION_TYPE_COMP && loginParams instanceof TBLoginParams) {
			// Set before the activity starts, because LoginActivity reads it when it is created.
			currentLoginSession = loginSession;
			Intent intent = new Intent(loginSession.getContext(), LoginActivity.class);
			intent.putExtra(LoginActivity.INIT_USERNAME, ((TBLoginParams) loginParams).getUsername());
			intent.putExtra(LoginActivity.INIT_PASSWORD, ((TBLoginParams) loginParams).getPassword());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginSession.getContext().startActivity(intent);
			return;
		}
		Thread loginThread = new Thread(new Runnable() {
			public void run() {
				final Object result = loginParams instanceof TBLoginParams ? login(loginSession,
						(TBLoginParams) loginParams) : autoLogin(loginSession, (TBAutoLoginParams) loginParams);
				// Posting to the main looper makes the listener and message delivery run on the
				// main thread, not on the network thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						report(loginSession, result);
					}
				});
			}
		}, "TBLoginComp");
		loginThread.start();
	}

	/**
	 * getAppToken then login; the result is a TBLoginSuccess or a TBLoginFailure.
	 */
	private Object login(TBSessionData loginSession, TBLoginParams p) {
		Context context = loginSession.getApplicationContext();
		LoginConnectorHelper.LoginInfo info = LoginHelper.login(loginSession, p.getUsername(), p.getPassword(),
				PhoneInfo.getImei(context), PhoneInfo.getImsi(context), p.getCheckCode(), p.getCheckCodeId());
		// A login succeeds only with a sid; without one, info may still carry a check-code id and
		// URL, which go into the failure.
		if (info != null && info.sid != null) {
			setState(info.userid, info.nick, info.sid, info.ecode, info.topsession, info.token);
			return new TBLoginSuccess(info.nick, info.userid, info.sid, info.topsession, info.token);
		}
		String err = info == null ? null : info.errinfo;
		if (StringUtil.isEmpty(err)) {
			// Falls back to the app's load-failed string when the server gives no error text or no
			// answer at all.
			err = TBResUtils.getResString(context, "notice_loadfailed");
		}
		return new TBLoginFailure(err, info == null ? null : info.checkCodeId, info == null ? null
				: info.checkCodeUrl);
	}

	/**
	 * autologin with the token of an earlier login; that token stays the login token.
	 */
	private Object autoLogin(TBSessionData loginSession, TBAutoLoginParams p) {
		Map param = new HashMap();
		param.put("token", p.getLoginToken());
		param.put("appkey", loginSession.getAppKey());
		param.put("appsec", loginSession.getAppSecret());
		param.put("nick", p.getNick());
		ApiConnector connector = new ApiConnector((Application) loginSession.getApplicationContext(), "anclient",
				new AutoLoginConnectorHelper(loginSession, param), null);
		Object ret = connector.syncConnect(null);
		// A result that is not a map is treated as an empty one, which ends in failure.
		Map map = ret instanceof Map ? (Map) ret : new HashMap();
		// Both a "SUCCESS" ret and a sid are needed; a success answer without a sid still fails.
		if ("SUCCESS".equals(map.get("ret")) && map.get("sid") != null) {
			setState((String) map.get("userId"), (String) map.get("nick"), (String) map.get("sid"),
					(String) map.get("ecode"), (String) map.get("topSession"), p.getLoginToken());
			return new TBLoginSuccess((String) map.get("nick"), (String) map.get("userId"), (String) map.get("sid"),
					(String) map.get("topSession"), p.getLoginToken());
		}
		String err = (String) map.get("errInfo");
		if (StringUtil.isEmpty(err)) {
			err = TBResUtils.getResString(loginSession.getApplicationContext(), "notice_loadfailed");
		}
		return new TBLoginFailure(err, null, null);
	}

	/**
	 * Synchronized so the six fields change together with respect to any other setState call.
	 */
	private synchronized void setState(String userId, String nick, String sid, String ecode, String topsession,
			String token) {
		this.userId = userId;
		this.usernick = nick;
		this.sid = sid;
		this.ecode = ecode;
		this.topsession = topsession;
		this.loginToken = token;
	}

	private void report(TBSessionData loginSession, Object result) {
		// An SDK session's observer must be a LoginListener; success and failure each go to their
		// own method.
		if (loginSession.getSessionType() == TBSessionData.SESSION_TYPE_SDK) {
			LoginListener listener = (LoginListener) loginSession.getObserver();
			if (result instanceof TBLoginSuccess) {
				listener.onLoginSuccess((TBLoginSuccess) result);
			} else {
				listener.onLoginFailure((TBLoginFailure) result);
			}
		} else {
			if (result instanceof TBLoginFailure) {
				// Kept so a later userLoginCB(0, ...) can report the same text.
				errorInfo = ((TBLoginFailure) result).getErrorInfo();
			}
			notifyComp(loginSession, result instanceof TBLoginSuccess ? 10200 : 10202, result);
		}
	}

	private static void notifyComp(TBSessionData loginSession, int code, Object param) {
		TBMsgPacket packet = new TBMsgPacket();
		packet.setSessionData(loginSession);
		packet.setParam(param);
		Message m = Message.obtain();
		// The result code travels in arg1 under the single export message type, with the session
		// and the result in the packet.
		m.what = TBMsgMgr.MSG_TYPE_EXPORTDATA;
		m.arg1 = code;
		m.obj = packet;
		TBMsgMgr.getInstance().sendMessage(m);
	}

	/**
	 * The login screen's result: 1 reports the kept login state as a TBLoginSuccess, 0 a failed
	 * or abandoned login.
	 */
	public void userLoginCB(int ok, String sid, String ecode) {
		// Any value other than 1 reports failure; on success, sid and ecode come from the screen
		// and the other fields from the last stored login state.
		if (ok == 1) {
			this.sid = sid;
			this.ecode = ecode;
			notifyComp(session, 10200, new TBLoginSuccess(usernick, userId, sid, topsession, loginToken));
		} else {
			notifyComp(session, 10202, errorInfo);
		}
	}

	public String getSid() {
		return sid;
	}

	public String getEcode() {
		return ecode;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsernick(String usernick) {
		this.usernick = usernick;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setEcode(String ecode) {
		this.ecode = ecode;
	}

	public void setTopsession(String topsession) {
		this.topsession = topsession;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	/**
	 * Leaves the rest of the login state in place, so a stored sid can outlast the token.
	 */
	public void clearLoginToken() {
		this.loginToken = null;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
