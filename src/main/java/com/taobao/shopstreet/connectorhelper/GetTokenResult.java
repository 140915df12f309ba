/*
 * Carries the login flag and token parsed by GetTokenRequest, along with that request.
 */
package com.taobao.shopstreet.connectorhelper;

public class GetTokenResult  extends ApiResult2 {
	
	final GetTokenRequest request;
	public boolean isLogin;
	public String token;
	public GetTokenResult(GetTokenRequest request) {
		super();
		this.request = request;
	}

}
