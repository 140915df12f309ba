/*
 * Turns raw image bytes into a Bitmap, treating null or empty input as no image without calling
 * the decoder.
 */
package android.taobao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/** Decodes image bytes; null when there are none or they are no image. */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
