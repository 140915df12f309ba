/*
 * Holds one page of FollowUser entries with the page counters that FollowListRequest.parseJson
 * copies from the reply.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class FollowListResult extends ApiResult2 {

	final FollowListRequest owner;
	
	public ArrayList users;
	public int totalNum;
	public int totalPage;
	public int currentPage;
	
	public FollowListResult(FollowListRequest c) {
		super();
		owner = c;
	}

}
