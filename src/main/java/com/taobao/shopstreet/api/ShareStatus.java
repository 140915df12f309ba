/*
 * Holder of the three binding flags, read from the answer keys renren, sina and qzone.
 */
package com.taobao.shopstreet.api;

import com.taobao.shopstreet.connectorhelper.ApiResult2;

/**
 * The partner sites the user has bound, as ShareStatusRequest reads them.
 */
public class ShareStatus extends ApiResult2 {
	public boolean renrenLinked;
	public boolean weiboLinked;
	public boolean qqLinked;
}
