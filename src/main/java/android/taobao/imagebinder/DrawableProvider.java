/*
 * Lets outside code supply the drawable for a given index.
 */
package android.taobao.imagebinder;

import android.graphics.drawable.Drawable;

/**
 *  由外部提供drawable
 *  
 */
public interface DrawableProvider {
	public Drawable getDrawableAt(int index);
}
