/*
 * Public fields of a profile answer, with no logic of their own. They are filled in place by the
 * request that created the result.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

/**
 * The user's 12.12 profile; filled by ConsumerProfileRequest.parseJson.
 */
public class ConsumerProfileResult extends ApiResult2 {

	/**
	 * The request that built this result, set once in the constructor. Nothing here reads it.
	 */
	final ConsumerProfileRequest owner;

	public String nick;
	public int buyerSum;
	public String avatarUrl;
	public String cost;
	public String costDesc;
	public String rank;
	public String rankDesc;
	public String title;
	public String titleDesc;
	public String grade;
	public String gradeDesc;
	public int priceChanged;
	public String time;
	public boolean checkedIn;
	/** AlbumInfo entries: the tags of the wish list */
	public ArrayList latestTags;

	public ConsumerProfileResult(ConsumerProfileRequest o) {
		super();
		owner = o;
	}
}
