/*
 * Public fields of an item card answer, filled in place. owner is the helper that created it, set
 * once and not read here.
 */
package com.taobao.shopstreet.connectorhelper;

/**
 * A 12.12 item card; filled by ItemDetailConnectorHelper.parseJson.
 */
public class ItemDetailResult extends ApiResult2 {

	final ItemDetailConnectorHelper owner;

	public String announce;
	public int attention;
	public long itemId;
	public String picUrl;
	public String price;
	public String promotionPrice;
	public String title;
	public String wapLink;
	public long tagId;
	public String tagName;

	public ItemDetailResult(ItemDetailConnectorHelper o) {
		super();
		owner = o;
	}
}
