package com.taobao.tao.imagepool;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Each method returns true to claim the drawable or view.
 */
public interface ImageViewHandler {
    /**
     * @return true if handled
     */
    public boolean handleDrawable(Drawable drawable, View view);

    /**
     * @return true if handled
     */
    public boolean handleView(View view);
}
