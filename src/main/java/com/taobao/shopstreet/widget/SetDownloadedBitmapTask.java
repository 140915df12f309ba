/*
 * Shows a freshly decoded download on the callback's ImageView; ImageDownloadCallback posts it to
 * the UI thread unless the loader is cancelled.
 */
package com.taobao.shopstreet.widget;

import android.graphics.Bitmap;

class SetDownloadedBitmapTask implements Runnable {
	final ImageDownloadCallback owner;
	final Bitmap bitmap;

	SetDownloadedBitmapTask(ImageDownloadCallback owner, Bitmap bitmap) {
		this.owner=owner;
		this.bitmap=bitmap;
	}

	@Override
	public void run() {
		owner.view.setImageBitmap(bitmap);
	}
}
