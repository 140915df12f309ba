/*
 * Caches one own-comment row's views and its last bound position, used to cancel the old row's
 * image loads on reuse.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MyCommentViewHolder {
	final MyCommentsAdapter adapter;
	ImageView avatar;
	ImageView mark;
	ImageView image;
	int position;
	TextView content;
	TextView type;
	TextView nick;
	TextView time;
	TextView title;

	MyCommentViewHolder(MyCommentsAdapter adapter) {
		this.adapter = adapter;
	}
}
