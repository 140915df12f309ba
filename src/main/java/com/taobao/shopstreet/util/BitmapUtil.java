/*
 * Two static helpers with no state. The private constructor keeps the class from being
 * instantiated.
 */
package com.taobao.shopstreet.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps for share thumbnails: a drawable drawn into a bitmap, and a bitmap scaled to a size.
 */
public class BitmapUtil {
	private BitmapUtil() {
	}

	/**
	 * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size (1x1
	 * when it has none).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// This is the same object the drawable holds, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size reports -1. The max turns that into 1, so
		// createBitmap always gets a positive size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** A copy of the bitmap scaled to width x height. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// The last argument turns on filtering, which smooths the scaled picture.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
