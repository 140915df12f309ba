/*
 * One picture known to ImagePool: its URI, its cache policy and, once loaded, its drawable.
 * setDrawable, getDrawable, isRecyceled and recycle lock on the handler. refCount is kept by the
 * pool under the pool's lock. A handler can outlive its bitmap: after recycle it reads as not
 * loaded and can take a new drawable.
 */
package com.taobao.tao.imagepool;

import android.graphics.drawable.Drawable;

import com.taobao.tao.util.TBDrawable;

/**
 * One picture of the pool: its URI, its cache policy and its decoded drawable. ImagePool hands it
 * out counted (getImageHandler) and frees the bitmap when the last holder releases it.
 */
public class ImageHandler {
	private final String uri;
	private final int cachePolicy;
	/**
	 * Null before loading and after recycle; a recycled drawable left here also reads as not
	 * loaded.
	 */
	private TBDrawable drawable;
	/**
	 * Holders that took this handler from ImagePool and have not released it; guarded by the pool.
	 */
	int refCount;

	ImageHandler(String uri, int cachePolicy) {
		this.uri = uri;
		this.cachePolicy = cachePolicy;
	}

	public String URI() {
		return uri;
	}

	public int getCachePolicy() {
		return cachePolicy;
	}

	/**
	 * A TBDrawable, or null while nothing is loaded.
	 */
	public synchronized Drawable getDrawable() {
		return drawable;
	}

	/**
	 * Takes the drawable unless a live one is already held; false when it was not taken.
	 */
	public synchronized boolean setDrawable(TBDrawable d) {
		// A recycled drawable is replaced; a live one is kept, and the caller must dispose of the
		// rejected one.
		if (d == null || (drawable != null && !drawable.isRecycled()))
			return false;
		drawable = d;
		// Links the drawable back to its handler.
		d.setImageHandler(this);
		return true;
	}

	public synchronized boolean isRecyceled() {
		return drawable == null || drawable.isRecycled();
	}

	/**
	 * Frees the bitmap; returns the bytes freed, 0 when nothing was held.
	 */
	synchronized int recycle() {
		if (drawable == null)
			return 0;
		// Read before recycling, while the bitmap's size can still be measured.
		int size = drawable.bitmapSize();
		boolean freed = drawable.recycle();
		drawable = null;
		// Counts the size only when the drawable's recycle returns true.
		return freed ? size : 0;
	}
}
