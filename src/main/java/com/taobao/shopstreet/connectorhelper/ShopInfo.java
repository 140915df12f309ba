/*
 * Plain holder for one wish-list item: prices as doubles that default to 0, a follow count, image,
 * title and ids.
 */
package com.taobao.shopstreet.connectorhelper;

/** 店铺信息: one 12.12 wish-list item, filled by WishListRequest
 *
 */
public class ShopInfo {
	public boolean wantDiscount = false;
	public int followCount = 0;
	public String imageUrl;
	public String title;
	public double promotionPrice = 0.00;
	public double price = 0.00;
	public long itemId = 0;
	public long tagId = 0;
}
