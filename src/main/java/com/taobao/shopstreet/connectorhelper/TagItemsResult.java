/*
 * Holds one page of tag items with the total item count, the total page count and the current page
 * number, as parsed by TagItemsConnectorHelper.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TagItemsResult extends ApiResult2 {
	/** 宝贝总数 */
	public int totalNum;
	/** 总页数 */
	public int totalPage;
	/** 当前页 */
	public int currentPage;
	/** 宝贝列表 */
	public ArrayList items;
	public HashMap itemMap;
}
