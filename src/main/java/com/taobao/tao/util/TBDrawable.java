/*
 * BitmapDrawable that copes with recycled bitmaps: it reports byte size and recycled state,
 * swallows drawing errors, and can carry its ImageHandler.
 */
package com.taobao.tao.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.tao.imagepool.ImageHandler;

@SuppressWarnings("deprecation")
public class TBDrawable extends BitmapDrawable {
	private ImageHandler imageHandler;

	public TBDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	public int bitmapSize() {
		Bitmap bitmap = getBitmap();

		// Bytes per row times rows; e.g. 100 px wide ARGB_8888 (400 bytes per row) by 50 rows
		// gives 20000, and a missing or recycled bitmap gives 0.
		return (null == bitmap || bitmap.isRecycled()) ? 0
				: bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ImageHandler getImageHandler() {
		return imageHandler;
	}

	public boolean isRecycled() {
		return null == getBitmap() || getBitmap().isRecycled();
	}

	public boolean recycle() {
		Bitmap bitmap = getBitmap();

		// Returns true only when this call did the recycling; a missing or already recycled bitmap
		// gives false.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			return true;
		} else
			return false;
	}

	public void setImageHandler(ImageHandler imageHandler) {
		this.imageHandler = imageHandler;
	}
}
