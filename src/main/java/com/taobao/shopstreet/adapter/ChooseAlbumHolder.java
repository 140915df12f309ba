package com.taobao.shopstreet.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one album row's child views and remembers which position they show.
 */
class ChooseAlbumHolder {
	final ChooseAlbumAdapter owner;
	
	ImageView imageView;
	TextView nameView;
	TextView descView;
	Button addButton;
	
	// the position represented by this holder.
	int position;
	
	ChooseAlbumHolder(ChooseAlbumAdapter owner) {
		this.owner = owner;
	}
}
