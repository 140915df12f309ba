/*
 * A leaf category under a CategoryGroup, with the same four fields read from each nested subCats
 * entry.
 */
package com.taobao.shopstreet.connectorhelper;

public class CategorySub {
	public long tagId;
	public String name;
	public String icon;
	public long tabId;
}
