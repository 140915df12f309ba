/*
 * Result of CategoryConnectorHelper: the list of CategoryItem objects, created empty so the parser
 * can append to it.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

/** 分类标签获取结果 
 */
public class CategoryListResult extends ApiResult2 {
	final CategoryConnectorHelper owner;
	
	/** 分类信息列表
	 */
	public ArrayList categories;
	
	public CategoryListResult(CategoryConnectorHelper owner) {
		categories = new ArrayList();
		this.owner = owner;
	}
}
