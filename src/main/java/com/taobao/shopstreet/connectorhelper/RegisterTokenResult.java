/*
 * Holds the login flag and status returned by RegisterTokenRequest, plus that request.
 */
package com.taobao.shopstreet.connectorhelper;

public class RegisterTokenResult extends ApiResult2 {

	final RegisterTokenRequest request;

	public boolean isLogin;
	public String status;

	public RegisterTokenResult(RegisterTokenRequest request) {
		super();
		this.request = request;
	}

}
