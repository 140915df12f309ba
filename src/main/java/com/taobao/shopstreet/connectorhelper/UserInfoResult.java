/*
 * Public profile fields and counters, all starting at 0 or null. They are filled in place by the
 * request stored in owner.
 */
package com.taobao.shopstreet.connectorhelper;

/**
 * A user's profile and counts; filled by UserInfoRequest.parseJson.
 */
public class UserInfoResult extends ApiResult2 {

	final UserInfoRequest owner;

	public String userId;
	public String rank;
	public String nick;
	public String userPic;
	public int pics;
	public int items;
	public int fans;
	public int album;
	public int atten;
	public int beLoves;
	public int loves;
	public int loveAlbum;
	public int loveItem;
	public int loveDapei;
	/** whether the signed-in user follows this one */
	public boolean ifAtten;

	public UserInfoResult(UserInfoRequest o) {
		super();
		owner = o;
	}
}
