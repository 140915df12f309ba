/*
 * Caches one row's views plus the position it last showed, which the adapter uses to find that
 * position's image loader.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class BeLikedHolder {
	final BeLikedAdapter owner;
	
	ImageView avatarView;
	ImageView markView;
	
	TextView nameView;
	TextView fansCountView;
	TextView descView;
	TextView timeView;

	// the position represented by this holder.
	int position;
	
	BeLikedHolder(BeLikedAdapter owner) {
		this.owner = owner;
	}
}
