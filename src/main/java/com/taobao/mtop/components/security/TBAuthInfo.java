/*
 * Holds an application's key, secret and ttid, fixed at construction. The getters hand them out as
 * plain Strings.
 */
package com.taobao.mtop.components.security;

/**
 * @ClassName: TBAuthInfo
 * @Description: (应用鉴权信息: appKey, appSecret, ttid)
 */
public class TBAuthInfo {
	private String appKey;
	private String appSecret;
	private String ttid;

	public TBAuthInfo(String appKey, String appSecret, String ttid) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.ttid = ttid;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getTtid() {
		return ttid;
	}
}
