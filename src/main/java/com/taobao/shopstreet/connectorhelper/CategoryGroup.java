/*
 * One top-level category built by CategoryRequest.parseJson, with its child entries held as
 * CategorySub objects in subCats.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class CategoryGroup {

	final CategoryRequest owner;
	
	public long tagId;
	public String name;
	public String icon;
	public long tabId;
	public ArrayList subCats;
	
	public CategoryGroup(CategoryRequest c) {
		owner = c;
	}
}
