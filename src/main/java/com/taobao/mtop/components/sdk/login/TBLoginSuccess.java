/*
 * An immutable login success result. Its five constructor parameters are all Strings, so passing
 * them in the wrong order still compiles. Callers must keep the order nick, id, sid, topSession,
 * token.
 */
package com.taobao.mtop.components.sdk.login;

/**
 * @ClassName: TBLoginSuccess
 * @Description: (登录成功返回信息: 会话ID, 用户信息, 自动登录token)
 */
public class TBLoginSuccess {
	private String usernick;
	private String userid;
	private String sid;
	private String topSession;
	private String loginToken;

	public TBLoginSuccess(String usernick, String userid, String sid, String topSession, String loginToken) {
		this.usernick = usernick;
		this.userid = userid;
		this.sid = sid;
		this.topSession = topSession;
		this.loginToken = loginToken;
	}

	public String getUsernick() {
		return usernick;
	}

	public String getUserid() {
		return userid;
	}

	public String getSid() {
		return sid;
	}

	public String getTopSession() {
		return topSession;
	}

	public String getLoginToken() {
		return loginToken;
	}
}
