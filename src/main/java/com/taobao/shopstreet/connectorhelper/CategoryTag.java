/*
 * One tag within a category, filled from tagName, tagPic, tagId and bigImg by
 * CategoryConnectorHelper.
 */
package com.taobao.shopstreet.connectorhelper;

/** 分类中的标签 */
public class CategoryTag {
	final CategoryConnectorHelper owner;
	/** 标签类别名 */
	public String tagName;
	/** 标签图片 */
	public String tagPic;
	/** 是否带大图 */
	public boolean bigImg;
	/** tag ID */
	public long tagId;
	
	public CategoryTag(CategoryConnectorHelper owner) {
		this.owner = owner;
	}
}
