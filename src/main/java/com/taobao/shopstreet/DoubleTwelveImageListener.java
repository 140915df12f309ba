/*
 * Puts each image that ImagePool delivers into one of MyDoubleTwelve's image views, and appends
 * the image's handler to the activity's imageHandlers list, which outlives the call.
 */
package com.taobao.shopstreet;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

class DoubleTwelveImageListener implements ImageListener{
	final MyDoubleTwelve activity;
	DoubleTwelveImageListener(MyDoubleTwelve activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void feedImage(int index, String uri, int width) {
		ImageHandler imageHandler = ImagePool.instance().getImageHandler(uri, 1);
		Drawable drawable = imageHandler.getDrawable();
		// The width argument, not index, picks the view: it is used as the position in
		// activity.imageViews.
		ImageView v = (ImageView) activity.imageViews.get(width);
		v.setImageDrawable(drawable);
		activity.imageHandlers.add(imageHandler);
	}

	@Override
	public void onProgress(String obj, int index, int min, String max,
			int progress) {
		
	}

}
