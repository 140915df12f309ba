/*
 * Result of parsing one page of list data, handed from the connector to the list adapter. data
 * holds the items, and totalnum drives page counting in WebListHelper. extenddata may carry an
 * error object, which WebDummyAdapter treats as a failed load.
 */
package com.taobao.mtop.components.system.weblist;

import java.util.Vector;

public class PaseredData {
	/**
	 * Values for errorCode.
	 */
	public static final int NO_ITEMARRAY = 3;
	public static final int PARSE_ERROR = 1;
	public static final int TIME_OUT = 2;

	/**
	 * Field keys for product and shop entries; PRD_AREA and PRD_AREA_SHOP, and PRD_CREDIT and
	 * PRD_CREDIT_SHOP, use the same key.
	 */
	public static final String PRD_ITEM_ID = "item_id";
	public static final String PRD_TITLE = "title";
	public static final String PRD_PRICE = "price";
	public static final String PRD_SELLED = "sold";
	public static final String PRD_PICURL = "pic_path";
	public static final String PRD_DETAIL_URL = "auctionURL";
	public static final String PRD_NICK = "nick";
	public static final String PRD_AREA = "location";
	public static final String PRD_CREDIT = "ratesum";
	public static final String PRD_SUID = "suid";
	public static final String PRD_ISB = "isb";
	public static final String PRD_ISINLIMIT = "isInLimitPromotion";
	public static final String PRD_PRICEWITHRATE = "priceWithRate";

	public static final String PRD_TITLE_SHOP = "shopTitle";
	public static final String PRD_AREA_SHOP = "location";
	public static final String PRD_CREDIT_SHOP = "ratesum";
	public static final String PRD_SHOP_PICURL = "shopLogoUrl";
	public static final String PRD_USERID = "userId";

	public static final String PRD_MAINBUSINESS = "mainBusiness";
	
	public static final String PRD_USER_TYPE = "userType";
	
	public static final String PRD_SHOPAUCTIONSEARCH = "shopAuctionSearch";
	
	public boolean result = true;
	public Vector data;
	public Object extenddata;
	public boolean isFinshed = false; //每页完成标记
	public int NextIndex = -1;
	public int errorCode;
	/**
	 * Total record count; a zero on page 2 or later makes WebDummyAdapter report a load error
	 * instead of adding items.
	 */
	public int totalnum;
	public int pageStep = 1;   //每一页的step
}
