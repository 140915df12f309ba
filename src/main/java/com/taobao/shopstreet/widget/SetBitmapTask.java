/*
 * Shows a bitmap already in bitmapCache on one ImageView; loadImage posts it to the UI thread
 * unless loading is cancelled.
 */
package com.taobao.shopstreet.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

class SetBitmapTask implements Runnable {
	final AlbumImageLoader loader;
	final ImageView view;
	final Bitmap bitmap;

	SetBitmapTask(AlbumImageLoader loader, ImageView view, Bitmap bitmap) {
		this.loader=loader;
		this.view=view;
		this.bitmap=bitmap;
	}

	@Override
	public void run() {
		view.setImageBitmap(bitmap);
	}
}
