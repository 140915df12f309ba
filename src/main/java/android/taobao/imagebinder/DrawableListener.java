/*
 * Callback for when an image for a URL is ready, either as a proxy with a from-cache flag or as a
 * plain drawable.
 */
package android.taobao.imagebinder;

import android.graphics.drawable.Drawable;

/**
 *  图片就绪监听器。
 *
 */
public interface DrawableListener {
	public boolean  onProxyDrawableReady(String url, boolean fromCache, DrawableProxy proxy );
	public boolean onDrawableReady(String url, android.graphics.drawable.Drawable drawable );
}
