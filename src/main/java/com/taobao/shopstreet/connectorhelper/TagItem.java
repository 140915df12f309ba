/*
 * One item in a tag listing. TagItemsConnectorHelper fills only itemId, picUrl, picWidth and
 * picHeight, so the other fields keep their defaults.
 */
package com.taobao.shopstreet.connectorhelper;

public class TagItem {
	/** 宝贝id */
	public String itemId;
	/** 宝贝图片地址 */
	public String picUrl;
	/** 图片宽度 */
	public int picWidth;
	/** 图片高度 */
	public int picHeight;
	/** title */
	public String title;
	/** 副标题 */
	public String subtitle;
	/** item detail type and source, handed on to ItemDetailRequest */
	public int albumId;
	public int feedId;
}
