/*
 * Caches a category row's name and icon views so recycled rows skip findViewById lookups.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CategoryViewHolder {
	final ItemCategoryAdapter adapter;
	TextView name;
	ImageView image;
	
	CategoryViewHolder(ItemCategoryAdapter adapter) {
		this.adapter = adapter;
	}
}
