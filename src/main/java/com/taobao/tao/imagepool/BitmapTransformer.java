package com.taobao.tao.imagepool;

import android.graphics.Bitmap;

/**
 * 用于自定义位图。
 * can be used for customizing a bitmap
 */
public interface BitmapTransformer {
    /**
     * Receives the source bitmap and returns the bitmap to use in its place.
     */
    public Bitmap transform(Bitmap originBitmap);
}
