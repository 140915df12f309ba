/*
 * Receives image-pool callbacks for category icons: when an image is fed, it looks up the cached
 * drawable by url, puts it into the image view at index stage, and tells the owning adapter's
 * observers to redraw.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;

import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

class CategoryImageListener implements ImageListener {
	
	final ItemCategoryAdapter adapter;
	final ArrayList imageViews;
	
	CategoryImageListener(ItemCategoryAdapter adapter, ArrayList imageViews) {
		this.adapter = adapter;
		this.imageViews = imageViews;
	}

	@Override
	public void feedImage(int requestId, String url, int stage) {
		ImageHandler iHandler = ImagePool.instance().getImageHandler(url, 2);
		((ImageView)imageViews.get(stage)).setImageDrawable(iHandler.getDrawable());
		adapter.notifyObservers();
	}

	@Override
	public void onProgress(String url, int index, int total, String error,
			int requestId) {
		
	}
}
