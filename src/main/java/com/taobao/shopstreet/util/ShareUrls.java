/*
 * Three static getters append the partner number to one fixed address. For example, the first
 * gives the address ending in partner=3.
 */
package com.taobao.shopstreet.util;

/**
 * The partner sites' sign-in pages that bind an account (BindPartnerActivity shows them): each
 * ends by loading the redirect address with "code=" added, which the app hands to the server.
 */
public class ShareUrls {
	private static final String BIND_PAGE = "http://share.example/oauth/authorize.htm"
			+ "?redirect_uri=http%3A%2F%2Fshare.example%2Foauth%2Fdone.htm&partner=";

	public static String renrenBindUrl() {
		return BIND_PAGE + 3;
	}

	public static String sinaBindUrl() {
		return BIND_PAGE + 4;
	}

	public static String qzoneBindUrl() {
		return BIND_PAGE + 7;
	}
}
