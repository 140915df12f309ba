/*
 * Caches one category row's image and name views so getView skips repeated lookups.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumCategoryHolder {
	final AlbumCategoryAdapter owner;
	
	ImageView imageView;
	TextView nameView;
	
	AlbumCategoryHolder(AlbumCategoryAdapter owner) {
		this.owner = owner;
	}
}
