/*
 * Plain holder of the two ids. Both stay 0 until parsed.
 */
package com.taobao.shopstreet.api;

import com.taobao.shopstreet.connectorhelper.ApiResult2;

/**
 * The ids of a new show post, as BindStatusRequest reads them.
 */
public class BindStatusResponse extends ApiResult2 {
	public long fieldId;
	public long shopId;
}
