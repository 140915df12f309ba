/*
 * Caches one message row's image, title and subtitle views plus a list position.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MessageHolder {
	final MessageAdapter owner;
	
	ImageView imageView;
	TextView titleView;
	TextView subtitleView;
	
	int position;
	
	MessageHolder(MessageAdapter owner) {
		this.owner = owner;
	}
}
