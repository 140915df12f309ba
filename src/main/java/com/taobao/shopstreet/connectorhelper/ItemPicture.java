/*
 * One picShow entry from ItemDetailRequest.parseJson; url already carries the _210x210.jpg suffix.
 */
package com.taobao.shopstreet.connectorhelper;

public class ItemPicture {
	final ItemDetailRequest owner;
	
	public long id;
	public long parentId;
	public String url;
	public long createTime;
	
	public ItemPicture(ItemDetailRequest o) {
		owner = o;
	}
}
