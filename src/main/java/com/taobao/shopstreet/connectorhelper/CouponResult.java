/*
 * Holds the coupon fields parsed by GetCouponRequest; retry starts true, and the result keeps the
 * request that created it.
 */
package com.taobao.shopstreet.connectorhelper;

public class CouponResult extends ApiResult2 {

	public int amount;
	public String desc;
	public boolean gotSuccess;
	public String msg;
	public String status;
	public boolean retry = true;
	final GetCouponRequest request;

	public CouponResult(GetCouponRequest request) {
		super();
		this.request = request;
	}

}
