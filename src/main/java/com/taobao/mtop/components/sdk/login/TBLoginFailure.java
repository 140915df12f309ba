/*
 * An immutable login failure result. It holds the error text and the check code id and image URL,
 * all fixed at construction.
 */
package com.taobao.mtop.components.sdk.login;

/**
 * @ClassName: TBLoginFailure
 * @Description: (登录失败返回信息: 错误信息, 服务端要求校验码时的校验码ID及图片地址)
 */
public class TBLoginFailure {
	private String errorInfo;
	private String checkCodeId;
	private String checkCodeUrl;

	public TBLoginFailure(String errorInfo, String checkCodeId, String checkCodeUrl) {
		this.errorInfo = errorInfo;
		this.checkCodeId = checkCodeId;
		this.checkCodeUrl = checkCodeUrl;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCheckCodeId() {
		return checkCodeId;
	}

	public String getCheckCodeUrl() {
		return checkCodeUrl;
	}
}
