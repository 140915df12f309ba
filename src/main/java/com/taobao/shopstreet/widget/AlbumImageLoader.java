package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.threadpool2.ThreadPage;
import android.widget.ImageView;

import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.tao.util.TBDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is the thread to load album image from cache or network
 *
 */
public class AlbumImageLoader implements Runnable {
	ArrayList imageViews;
	ArrayList imageUrls;
	/**
	 * Set to false by execute and back to true by recycle.
	 */
	boolean idle = true;
	boolean cancelled = false;
	Context context;
	/**
	 * Bitmaps keyed by list index, recycled in recycle().
	 */
	HashMap bitmapCache;
	/**
	 * Bitmaps owned by the app-wide image cache, which recycle() must not recycle.
	 */
	ArrayList sharedBitmaps = new ArrayList();
	ArrayList requestIds;
	/**
	 * When true, run() loads from the last index down to the first.
	 */
	boolean reverse;

	public AlbumImageLoader(Context context) {
		bitmapCache = new HashMap();
		requestIds = new ArrayList();
		this.context = context;
	}

	private void loadImage(final int i) {
		final ImageView imageView = (ImageView) imageViews.get(i);
		// The key is autoboxed to Integer, matching the keys that the download callback puts in.
		Bitmap bitmap;
		synchronized (bitmapCache) {
			bitmap = (Bitmap) bitmapCache.get(i);
		}
		// if bitmap exist in cache, set it to parent view directly and return
		if (bitmap != null) {
			if (!cancelled) {
				((Activity) context).runOnUiThread(new SetBitmapTask(this, imageView, bitmap));
			}
			return;
		}

		String url = (String) imageUrls.get(i);
		TBDrawable drawable = ShopStreetApp.imageCache.getDrawalbe(url,
				1);
		// if drawalbe exist in the image cache, convert it to bitmap and set it to
		// parent view directly
		if (drawable != null) {
			// The drawable's bitmap is cached by index, so the next pass uses the first branch.
			synchronized (bitmapCache) {
				bitmapCache.put(i, drawable.getBitmap());
				sharedBitmaps.add(drawable.getBitmap());
			}
			if (!cancelled) {
				((Activity) context).runOnUiThread(new SetDrawableTask(
						this, imageView, drawable));
			}
			return;
		}

		// if no bitmap or drawalbe in cache, send an image download request
		ApiID apiId = ApiRequestMgr.getInstance().downloadImage(url,
								new ImageDownloadCallback(this,imageView,i,url));
		// Kept so that cancelRequests can abort downloads still in flight.
		synchronized (requestIds) {
			requestIds.add(apiId);
		}
	}

	public void clear() {
		// Cancels requests and recycles bitmaps before the lists are emptied.
		recycle(true);
		// just release the reference to imageview array
		if (imageUrls != null) {
			imageUrls.clear();
		}
		if (imageViews != null) {
			imageViews.clear();
		}
	}

	public void setImageViews(ArrayList imageViews) {
		this.imageViews = imageViews;
	}

	public void recycle(boolean clearImage) {
		cancelRequests();
		// clear the images set on all imageViews
		if (clearImage && imageViews != null) {
			// ImageViews may only be touched on the UI thread.
			for (Object object:imageViews) {
				((Activity) context).runOnUiThread(new ClearImageTask(this, (ImageView) object));
			}
		}

		if (null != bitmapCache) {
			synchronized (bitmapCache) {
			// recycled bitmap completely
			Iterator iterator = bitmapCache.values().iterator();
			while(iterator.hasNext()){
				Bitmap bitmap = (Bitmap) iterator.next();
				if(null != bitmap && !sharedBitmaps.contains(bitmap)){
					// The view images are cleared in posted tasks, but bitmaps are recycled right
					// away, possibly before those tasks run.
					bitmap.recycle();
				}
				iterator.remove();
			}
			sharedBitmaps.clear();
			}
		}

		idle = true;
	}

	public void cancelRequests() {
		// Stops the load loops and the posting of images until resume() is called.
		cancelled = true;
		if (null != requestIds) {
			synchronized (requestIds) {
			Iterator iterator = requestIds.iterator();
			while(iterator.hasNext()){
				ApiID requestId = (ApiID) iterator.next();
				ApiRequestMgr.getInstance().cancelConnect(requestId);
				iterator.remove();
			}
			}
		}
	}

	public void setImageUrls(ArrayList imageUrls) {
		this.imageUrls = imageUrls;
	}

	/**
	 * Clears the cancelled flag, which execute alone does not do.
	 */
	public void resume(boolean reserve) {
		cancelled = false;
		execute(reserve);
	}

	public void execute(boolean reserve) {
		reverse = reserve;
		ThreadPage threadPage = new ThreadPage(2);
		threadPage.setAutoDestory(true);
		// Runs run() on a two-thread page that destroys itself when done.
		threadPage.execute(this, 2);
		idle = false;
	}

	@Override
	public void run() {
		if (null != imageUrls) {
			int len = imageUrls.size();

			// if reverse is true, load backward since user watch front items
			if (reverse) {
				// Checks cancelled before each image, so cancelling stops at the next index.
				for (int i = len - 1; i >= 0 && !cancelled; --i) {
					loadImage(i);
				}
			} else {
				for (int i = 0; i < len && !cancelled; ++i) {
					loadImage(i);
				}
			}
		}
	}
}
