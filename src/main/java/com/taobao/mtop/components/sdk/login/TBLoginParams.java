/*
 * A mutable bean for a username and password login. All four fields start as null and are stored
 * by the setters without any checks. The check code fields stay null unless set.
 */
package com.taobao.mtop.components.sdk.login;

/**
 * @ClassName: TBLoginParams
 * @Description: (用户名密码登录参数, 服务端要求时带校验码)
 */
public class TBLoginParams {
	private String username;
	private String password;
	private String checkCodeId;
	private String checkCode;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCheckCodeId() {
		return checkCodeId;
	}

	public void setCheckCodeId(String checkCodeId) {
		this.checkCodeId = checkCodeId;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
}
