/*
 * Pluggable decoder that reports whether it can decode given bytes from a URL, and then decodes
 * them.
 */
package com.taobao.tao.util;

import android.graphics.Bitmap;

public interface BitmapDecoder{	
	public boolean canDecode(byte[] bytes,String url);
	public Bitmap decode(byte[] bytes,String url);
	
}
