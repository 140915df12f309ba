/*
 * Tracks DrawableProxy instances so they can be released together. onStop releases their image
 * handlers, onDestroy fully detaches them, and both then empty the list.
 */
package com.taobao.tao.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.taobao.tao.imagepool.ImageHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageHandlerCounter {
	private ArrayList proxies = new ArrayList();

	/**
	 * DrawableProxy calls this to register again after it gets a new image; duplicate entries are
	 * allowed.
	 */
	void track(DrawableProxy proxy) {
		synchronized (this) {
			proxies.add(proxy);
		}
	}

	/**
	 * Each proxy created here is tracked at once, so the next onStop or onDestroy reaches it.
	 */
	public Drawable createProxy(ImageHandler ih, View view) {
		DrawableProxy proxy = new DrawableProxy(ih, view, this);
		track(proxy);
		return proxy;
	}

	public void onDestroy() {
		synchronized (this) {
			Iterator iter = proxies.iterator();
			while (iter.hasNext()) {
				((DrawableProxy) (iter.next())).destroy();
			}

			proxies.clear();
		}
	}

	public void onStop() {
		synchronized (this) {
			Iterator iter = proxies.iterator();
			while (iter.hasNext()) {
				((DrawableProxy) (iter.next())).recycle();
			}

			proxies.clear();
		}
	}
}
