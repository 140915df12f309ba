/*
 * One parsed category: its name, picture, link and list of CategoryTag objects, filled by
 * CategoryConnectorHelper.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

/** 分类项目
 *
 */
public class CategoryItem {
	final CategoryConnectorHelper owner;
	/** 分类名称 */
	public String catName;
	/** 分类图片 */
	public String catPic;
	/** 分类的链接地址 */
	public String catUrl;
	
	public ArrayList tags;
	
	public CategoryItem(CategoryConnectorHelper owner) {
		this.owner = owner;
		// Created empty so the parser can add tags directly.
		tags = new ArrayList();
	}
}
