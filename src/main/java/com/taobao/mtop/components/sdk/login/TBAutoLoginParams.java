/*
 * An immutable pair of nickname and token, set once in the constructor and read through getters.
 */
package com.taobao.mtop.components.sdk.login;

/**
 * @ClassName: TBAutoLoginParams
 * @Description: (自动登录参数: 用户昵称及上次登录得到的token)
 */
public class TBAutoLoginParams {
	private String nick;
	private String loginToken;

	public TBAutoLoginParams(String nick, String loginToken) {
		this.nick = nick;
		this.loginToken = loginToken;
	}

	public String getNick() {
		return nick;
	}

	public String getLoginToken() {
		return loginToken;
	}
}
