/*
 * Public fields of a detail answer, shared by items and shows. They are filled in place by
 * whichever request builds the result, and nothing here computes them.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

/**
 * One item's detail; filled by ItemDetailRequest.parseJson, or a show's by model.AssembleDetailRequest.
 * type and source echo the request.
 */
public class ItemDetailResponse extends ApiResult2 {

	/**
	 * The creating request. It is null when built by AssembleDetailRequest, so code must not rely
	 * on it being set.
	 */
	final ItemDetailRequest owner;

	public String title;
	public String avatar;
	public String nick;
	public boolean followed;
	public String desc;
	public String from;
	public String time;
	public String picUrl;
	public String price;
	/** ItemPicture entries, or null when the item has none */
	public ArrayList picShow;
	public int commentNum;
	public int loveNum;
	public boolean loved;
	public boolean ownItem;
	public String wapLink;
	public long uid;
	public long infoId;
	public long itemId;
	/**
	 * 3 marks a show, as AssembleDetailRequest sets it. Otherwise it echoes the request.
	 */
	public int type;
	public int source;
	/** a show's shops (HashMap entries: name, price, url), filled by model.AssembleDetailRequest; null for an item */
	public ArrayList shopList;
	/** the main picture's size, filled in by the view from the loaded image */
	public int picWidth;
	public int picHeight;

	public ItemDetailResponse(ItemDetailRequest o) {
		super();
		owner = o;
	}
}
