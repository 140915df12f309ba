/*
 * Takes each image the front page's image group delivers, keeps its ImageHandler on the fragment
 * so it can be released later, and sets the drawable on the ImageView at the same index in
 * imageViews. Indexes past the last banner are icons, and their height is rescaled first.
 */
package com.taobao.shopstreet.fragment;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

class FrontPageImageListener implements ImageListener {

    private final FrontPageFragment frontPageFragment; 

    FrontPageImageListener(FrontPageFragment frontPageFragment){
        this.frontPageFragment=frontPageFragment;
    }
	@Override
	public void feedImage(int status, String url, int index) {
		ImageHandler handler = ImagePool.instance().getImageHandler(url,
				2);
		// Kept so releaseImages can return it to ImagePool.
		this.frontPageFragment.imageHandlers.add(handler);
		// images after the banners are icons; scale their height to the image's aspect ratio
		if (index > this.frontPageFragment.homeData.banners.size() - 1) {
			// Integer arithmetic: a view 300 pixels wide showing a 200x100 image gets a height of
			// 300*100/200 = 150. Banners keep their layout height.
			int height = ((ImageView) this.frontPageFragment.imageViews
					.get(index)).getWidth()
					* handler.getDrawable().getIntrinsicHeight()
					/ handler.getDrawable().getIntrinsicWidth();
			ViewGroup.LayoutParams lp = ((ImageView) this.frontPageFragment.imageViews
					.get(index)).getLayoutParams();
			lp.height = height;
			((ImageView) this.frontPageFragment.imageViews.get(index)).setLayoutParams(lp);
		}
		((ImageView) this.frontPageFragment.imageViews
				.get(index)).setImageDrawable(handler.getDrawable());
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2, String arg3,
			int arg4) {
	}

}
