/*
 * Clears one ImageView's image; AlbumImageLoader.recycle posts one per view through runOnUiThread.
 */
package com.taobao.shopstreet.widget;

import android.widget.ImageView;

class ClearImageTask implements Runnable {
	final AlbumImageLoader loader;
	final ImageView view;
	ClearImageTask(AlbumImageLoader loader, ImageView view) {
		this.loader=loader;
		this.view=view;
	}
	@Override
	public void run() {
		view.setImageBitmap(null);
	}
}
