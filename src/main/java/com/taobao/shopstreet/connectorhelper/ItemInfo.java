/*
 * Plain holder for a message's item fields. Unlike the result classes, it does not extend
 * ApiResult2.
 */
package com.taobao.shopstreet.connectorhelper;

/**
 * The item a message is about; built by MessageRequest only when "info" is non-empty.
 */
public class ItemInfo {
	final MessageRequest owner;

	public String dataId;
	public String img;
	public String infoId;
	public String nick;
	public int picHeight;
	public int picWidth;
	public String title;
	public String userId;

	public ItemInfo(MessageRequest o) {
		owner = o;
	}
}
