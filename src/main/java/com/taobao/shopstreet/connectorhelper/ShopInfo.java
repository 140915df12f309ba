package com.taobao.shopstreet.connectorhelper;

/** 店铺信息
 *
 */
public class ShopInfo {
	public boolean flag = false;
	public int count = 0;
	public String address;
	public String title;
	public double longitude = 0.00;
	public double latitude = 0.00;
	public long startTime = 0;
	public long endTime = 0;
}
