/*
 * Caches one comment row's avatar, text, image and mark views, plus the last position shown, whose
 * loader the adapter cancels on reuse.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CommentsOnMeHolder {
	final CommentsOnMeAdapter owner;
	
	ImageView avatarView;
	
	TextView nameView;
	TextView typeView;
	TextView contentView;
	
	ImageView imageView;
	ImageView markView;
	
	TextView titleView;
	TextView timeView;
	
	// the position represented by this holder.
	int position;
	
	CommentsOnMeHolder(CommentsOnMeAdapter owner) {
		this.owner = owner;
	}
}
