/*
 * Carries the CategoryGroup list parsed by CategoryRequest; groups stays null until parseJson
 * assigns it.
 */
package com.taobao.shopstreet.connectorhelper;

import java.util.ArrayList;

public class CategoryResult extends ApiResult2 {

	final CategoryRequest owner;
	
	public ArrayList groups;
	
	public CategoryResult(CategoryRequest c) {
		super();
		owner = c;
	}

}
