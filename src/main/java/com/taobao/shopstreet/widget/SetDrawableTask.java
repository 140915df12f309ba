/*
 * Shows a drawable found in the app image cache on one ImageView; loadImage posts it after
 * recording its bitmap as shared, so recycle() leaves that bitmap alone.
 */
package com.taobao.shopstreet.widget;

import android.widget.ImageView;

import com.taobao.tao.util.TBDrawable;

class SetDrawableTask implements Runnable {
	final AlbumImageLoader loader;
	final ImageView view;
	final TBDrawable drawable;

	SetDrawableTask(AlbumImageLoader loader, ImageView view, TBDrawable drawable) {
		this.loader=loader;
		this.view=view;
		this.drawable=drawable;
	}

	@Override
	public void run() {
		view.setImageDrawable(drawable);
	}
}
