/*
 * Caches a comment row's views and the position it last showed, used to cancel stale image loads.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CommentViewHolder {
	final CommentsAdapter adapter;
	ImageView headImage;
	int position;
	TextView msg;
	TextView nick;
	TextView time;

	CommentViewHolder(CommentsAdapter adapter2) {
		this.adapter = adapter2;
	}
}
