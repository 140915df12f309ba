package com.taobao.shopstreet.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The follow users' or fans user' holder. 
 *
 */
class FollowsFansHolder {
	final FollowsFansAdapter owner;
	
	ImageView avatarView;
	TextView nameView;
	TextView fansCountView;
	ImageView starView;
	Button followButton;

	// the position represented by this holder.
	int position;
	
	FollowsFansHolder(FollowsFansAdapter owner) {
		this.owner = owner;
	}
}
