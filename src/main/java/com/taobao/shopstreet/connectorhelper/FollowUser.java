/*
 * One person in a follows or fans list, filled by FollowListRequest.parseJson from each array
 * entry, with owner pointing back at that request.
 */
package com.taobao.shopstreet.connectorhelper;

public class FollowUser {
	final FollowListRequest owner;

	public String pic;
	public int fansCount;
	public boolean myFollow;
	public String location;
	public String star;
	public String userId;
	public String nick;
	
	public FollowUser(FollowListRequest c) {
		owner = c;
	}
}
