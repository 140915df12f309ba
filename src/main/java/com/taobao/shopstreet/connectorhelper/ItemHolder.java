/*
 * Plain holder for one item's text, its picture URLs and its linked stats, detail and owner
 * objects, tied to the MessageRequest it belongs to.
 */
package com.taobao.shopstreet.connectorhelper;

public class ItemHolder {
	final MessageRequest host;

	public ItemHolder(MessageRequest host) {
		super();
		this.host = host;
	}

	public String title;
	public String extra;
	public String summary;
	public String desc;
	public String picUrl;
	public String coverUrl;

	public UserStats detail;
	public AlbumInfo2 owner;

	public ItemInfo stats;
}
