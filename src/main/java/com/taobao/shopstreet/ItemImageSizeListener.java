/*
 * Sets each ImageView's height to match the image's aspect ratio at a fixed width when the image
 * pool delivers the image. The type argument picks the view from the list, and the height is
 * scaled from the drawable's intrinsic size.
 */
package com.taobao.shopstreet;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

class ItemImageSizeListener implements ImageListener
{
	final ItemCategoryActivity activity;
	final ArrayList views;
	final int width;// desired width
	
	ItemImageSizeListener(ItemCategoryActivity activity, int width, ArrayList views) {
		this.activity = activity;
		this.width = width;
		this.views = views;
	}
	
	@Override
	public void feedImage(int id, String url, int type) {
		ImageHandler imgHandler = ImagePool.instance().getImageHandler(url, 2);
		Drawable drawable = imgHandler.getDrawable();
		int orignalHeight = drawable.getIntrinsicHeight();
		int orignalWidth = drawable.getIntrinsicWidth();
		// calculate the desired height of image
		int imgHeight = orignalHeight * width / orignalWidth;
		ImageView imgView = (ImageView)views.get(type);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imgView.getLayoutParams();
		layoutParams.height = imgHeight;
		imgView.setLayoutParams(layoutParams);
		imgView.setImageDrawable(imgHandler.getDrawable());
	}

	/**
	 * Progress updates are ignored; only a finished image resizes a view.
	 */
	@Override
	public void onProgress(String url, int current, int total, String info,
			int index) {
	}
}
