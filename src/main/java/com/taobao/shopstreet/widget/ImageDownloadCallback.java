/*
 * Handles the download AlbumImageLoader starts for one position. It decodes the bytes and, unless
 * the loader was cancelled, posts the bitmap to the waiting ImageView on the UI thread. It stores
 * the bitmap in the loader's bitmapCache under that position and saves the raw bytes to the app
 * image cache by url.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.taobao.apirequest.ApiResult;
import android.widget.ImageView;

import com.taobao.shopstreet.ShopStreetApp;

class ImageDownloadCallback implements android.taobao.apirequest.ResultCallback {
	final AlbumImageLoader loader;
	final ImageView view;
	final int position;
	final String url;

	ImageDownloadCallback(AlbumImageLoader loader, ImageView view, int position, String url) {
		this.loader=loader;
		this.view=view;
		this.position=position;
		this.url=url;
	}
	@Override
	public void onDataArrive(ApiResult result) {
		// A null, failed or empty result is dropped, and the view keeps whatever it already shows.
		if (result == null || !result.isSuccess() || result.bytedata == null) {
			return;
		}
		// decodeByteArray returns null for bytes it cannot decode, and that null is shown and
		// cached as it is.
		Bitmap bitmap = BitmapFactory.decodeByteArray(result.bytedata, 0, result.bytedata.length);
		if (!loader.cancelled) {
			((Activity) loader.context).runOnUiThread(new SetDownloadedBitmapTask(this,
					bitmap));
		}
		synchronized (loader.bitmapCache) {
			// It is keyed by the boxed position, the same Integer key that loadImage looks up with
			// bitmapCache.get(i).
			loader.bitmapCache.put(Integer.valueOf(position), bitmap);
		}
		// save received image data to the image cache by url
		ShopStreetApp.imageCache.saveData(url, result.bytedata,
				1);
	}

	@Override
	public void onProgress(String message, int current, int total) {
	}
}
