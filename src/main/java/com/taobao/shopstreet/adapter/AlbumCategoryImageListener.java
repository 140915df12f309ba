/*
 * Receives image-pool callbacks for one category row and puts the pooled drawable for the reported
 * URL into an image view; progress callbacks are ignored.
 */
package com.taobao.shopstreet.adapter;

import android.widget.ImageView;

import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

class AlbumCategoryImageListener implements ImageListener {
	final AlbumCategoryAdapter owner;
	final ArrayList imageViews;
	
	AlbumCategoryImageListener(AlbumCategoryAdapter owner, ArrayList imageViews) {
		this.owner = owner;
		this.imageViews = imageViews;
	}
	
	@Override
	public void feedImage(int err, String url, int index) {
    	ImageHandler ih = ImagePool.instance().getImageHandler(url, 2);
    	
        // The index is used directly against imageViews, which the adapter fills with exactly one
        // view, so only index 0 fits.
        ImageView iv = (ImageView) imageViews.get(index);
        iv.setImageDrawable(ih.getDrawable());
    }
    
	@Override
    public void onProgress(String url, int current, int total, String extra, int id) {
    }
}
