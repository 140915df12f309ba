/*
 * A process-wide singleton that schedules picture loading and keeps decoded pictures in memory.
 * handlerCache, groups, downloads and waiting are guarded by the pool's monitor, while calls into
 * groups, downloader starts and decoding run outside it. A group's start or priority change calls
 * schedule, which pulls ScheduleInfo from the groups and starts ImageDownloaders. Each downloader
 * ends in notify, which decodes the bytes, feeds the waiting groups and calls schedule again to
 * fill the freed place. Holders count handlers through refCount.
 */
package com.taobao.tao.imagepool;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;

import com.taobao.tao.util.BitmapHelperFactory;
import com.taobao.tao.util.TBDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The process's pictures. Decoded pictures stay in memory as ImageHandlers, counted by their
 * holders (getImageHandler / releaseImageHandler); the bytes stay in the disk cache. Started groups
 * are asked for their next picture, lowest priority number first, while fewer than MAX_LOADING
 * pictures are being fetched; each fetched picture is fed to every group that waits for it.
 * URIs that are not http ones ("scheme://package") are icons of installed applications.
 */
public class ImagePool implements ImageDownloadListener {
	/**
	 * The limit on downloads running at once; extra groups waiting for a URL already being fetched
	 * do not count.
	 */
	private static final int MAX_LOADING = 4;
	private static ImagePool instance;

	Context context;
	ThreadPage iconThreadPage;
	/**
	 * The ImageHandlers in memory, loaded or being loaded.
	 */
	final ArrayList handlerCache = new ArrayList();
	final BitmapStats bitmapStats = new BitmapStats(this);
	private ImageCache imageCache;
	/**
	 * Started groups and their current priority, in start order.
	 */
	private final LinkedHashMap<ImageGroup, Integer> groups = new LinkedHashMap<ImageGroup, Integer>();
	/**
	 * One downloader per URL being fetched; its size is what MAX_LOADING limits.
	 */
	private final HashMap<String, ImageDownloader> downloads = new HashMap<String, ImageDownloader>();
	/**
	 * The groups, with their indexes, waiting for each URL being fetched.
	 */
	private final HashMap<String, ArrayList<ImageGroupSlot>> waiting = new HashMap<String, ArrayList<ImageGroupSlot>>();

	public static synchronized ImagePool instance() {
		if (instance == null)
			instance = new ImagePool();
		return instance;
	}

	/**
	 * Opens the disk cache under the app's cache dir; before this the pool keeps pictures in
	 * memory only. clientName and cacheName ("adclient", "taobao") name the caller.
	 */
	public synchronized void Init(Application app, String clientName, String cacheName) {
		context = app;
		if (imageCache == null)
			imageCache = new ImageCache(app);
	}

	/**
	 * The handler of url, counted for the caller, from memory or else from the disk cache; null
	 * when neither holds the picture.
	 */
	public ImageHandler getImageHandler(String url, int cachePolicy) {
		ImageHandler ih = getImageHandlerInMemory(url);
		if (ih != null || url == null)
			return ih;
		// Both the disk read and the decode run outside the pool's lock, so another thread may
		// load the same URL meanwhile.
		TBDrawable drawable = (imageCache == null) ? null : imageCache.getDrawalbe(url, cachePolicy);
		if (drawable == null)
			return null;
		synchronized (this) {
			// May find a handler that another thread created meanwhile; setDrawable then keeps
			// that thread's live drawable and recycles this one.
			ih = _createImageHandler(url, cachePolicy);
			setDrawable(ih, drawable);
			ih.refCount++;
			return ih;
		}
	}

	/**
	 * The handler of url, counted for the caller, if its picture is in memory; else null.
	 */
	public synchronized ImageHandler getImageHandlerInMemory(String url) {
		ImageHandler ih = find(url);
		if (ih == null || ih.isRecyceled())
			return null;
		ih.refCount++;
		return ih;
	}

	/**
	 * When the last holder releases a handler, its bitmap is freed.
	 */
	public synchronized void releaseImageHandler(ImageHandler ih) {
		// For example, with two holders the first release leaves 1 and returns; the second reaches
		// 0 and frees the bitmap.
		if (ih == null || --ih.refCount > 0)
			return;
		free(ih);
	}

	/**
	 * The pool's handler of url, made if missing; not counted for the caller.
	 */
	public synchronized ImageHandler _createImageHandler(String url, int cachePolicy) {
		// A handler with a recycled bitmap is reused, so each URL has at most one handler in
		// handlerCache.
		ImageHandler ih = find(url);
		if (ih == null) {
			ih = new ImageHandler(url, cachePolicy);
			handlerCache.add(ih);
		}
		return ih;
	}

	public void cancelLoad(String url) {
		ImageDownloader downloader;
		synchronized (this) {
			// The lookup holds the lock; stop runs outside it, because stop can call back into
			// notify.
			downloader = downloads.get(url);
		}
		if (downloader != null)
			downloader.stop();
	}

	/**
	 * Frees the unheld pictures of a cache type and empties that part of the disk cache.
	 */
	public synchronized void clearCache(int type) {
		// Iterates over a copy, because free removes entries from handlerCache.
		for (Object o : handlerCache.toArray()) {
			ImageHandler ih = (ImageHandler) o;
			// A handler with refCount 0 is not held, even if a group is still waiting for it.
			if (ih.getCachePolicy() == type && ih.refCount <= 0)
				free(ih);
		}
		if (imageCache != null)
			imageCache.clear(type);
	}

	/**
	 * Frees every picture that no one holds.
	 */
	public synchronized void BitmapRecycle() {
		for (Object o : handlerCache.toArray()) {
			if (((ImageHandler) o).refCount <= 0)
				free((ImageHandler) o);
		}
		bitmapStats.logStats("BitmapRecycle");
	}

	/**
	 * Frees every picture, held or not.
	 */
	public synchronized void ForceBitmapRecycleAll() {
		for (Object o : handlerCache.toArray())
			free((ImageHandler) o);
		bitmapStats.logStats("ForceBitmapRecycleAll");
	}

	void addGroup(ImageGroup group, int priority) {
		synchronized (this) {
			// A group that is already registered keeps its priority; schedule still runs, so a
			// restarted group is asked again.
			if (!groups.containsKey(group))
				groups.put(group, priority);
		}
		schedule();
	}

	/**
	 * The group is asked for nothing more, and is not fed the pictures it waits for.
	 */
	public synchronized void removeGroup(ImageGroup group) {
		groups.remove(group);
		for (ArrayList<ImageGroupSlot> slots : waiting.values()) {
			// Walks backwards so that a removal does not skip the slot that follows it.
			for (int i = slots.size() - 1; i >= 0; i--) {
				if (slots.get(i).group == group)
					slots.remove(i);
			}
		}
	}

	/**
	 * Also registers the group again if the pool had dropped it for having nothing left to load.
	 */
	public void groupPriorityChanged(ImageGroup group, int from, int to) {
		synchronized (this) {
			// Replaces the priority, or adds the group when schedule had dropped it.
			groups.put(group, to);
		}
		schedule();
	}

	/**
	 * Starts fetches while there is room, and feeds at once the pictures already in memory.
	 */
	void schedule() {
		// Pairs stored flat: the group at an even index, its ScheduleInfo right after it.
		ArrayList ready = new ArrayList();
		ArrayList<ImageDownloader> started = new ArrayList<ImageDownloader>();
		synchronized (this) {
			// Each pass hands out one picture; the loop stops when the limit is reached or no
			// group has anything left.
			while (downloads.size() < MAX_LOADING) {
				ImageGroup group = null;
				ScheduleInfo si = null;
				// The order is rebuilt on every pass, because groups may have been dropped in the
				// one before.
				for (ImageGroup g : byPriority()) {
					si = g.scheduleNext();
					if (si != null) {
						group = g;
						break;
					}
					// nothing left: start or resume registers it again
					groups.remove(g);
				}
				if (si == null)
					break;
				String url = si.ih.URI();
				// Already in memory, so the group is fed at once without a download.
				if (!si.ih.isRecyceled()) {
					ready.add(group);
					ready.add(si);
				} else if (!url.startsWith("http")) {
					// Not an http URI, so IconLoader handles it and it takes no download place.
					new IconLoader(this, si.ih, group, si.index).execute();
				} else {
					ArrayList<ImageGroupSlot> slots = waiting.get(url);
					// Only the first group to want a URL starts a downloader; later ones add a
					// slot and share its result.
					if (slots == null) {
						slots = new ArrayList<ImageGroupSlot>();
						waiting.put(url, slots);
						ImageDownloader downloader = new ImageDownloader(this, imageCache);
						downloader.setURL(url, null, si.ih.getCachePolicy());
						downloads.put(url, downloader);
						started.add(downloader);
					}
					slots.add(new ImageGroupSlot(this, si.ih, group, si.index));
				}
			}
		}
		// Thread starts and feeds happen after the lock is released, so group and listener code
		// never runs while the pool is held.
		for (ImageDownloader downloader : started)
			downloader.execute();
		for (int i = 0; i < ready.size(); i += 2) {
			ScheduleInfo si = (ScheduleInfo) ready.get(i + 1);
			((ImageGroup) ready.get(i)).feedImage(0, si.ih.URI(), si.index);
		}
	}

	@Override
	public void notify(int resultCode, byte[] data, String url) {
		ImageDownloader downloader;
		ArrayList<ImageGroupSlot> slots;
		synchronized (this) {
			// Both are removed together, so a slot added after this point starts a new fetch.
			downloader = downloads.remove(url);
			slots = waiting.remove(url);
		}
		int result = -1;
		// A missing downloader leaves the result at -1 even for a finished download.
		if (resultCode == IImageDownloader.MSG_DL_FINISHED && downloader != null) {
			// Decoded outside the lock.
			Bitmap bitmap = BitmapHelperFactory.Bytes2Bimap(data, url);
			synchronized (this) {
				// downloader.type is the cache policy the download was started with.
				ImageHandler ih = _createImageHandler(url, downloader.type);
				if (bitmap != null)
					setDrawable(ih, new TBDrawable(bitmap));
				// Succeeds when this bitmap was taken, or when a live one was already present and
				// this one was recycled.
				if (!ih.isRecyceled())
					result = 0;
				else if (ih.refCount <= 0)
					handlerCache.remove(ih);
			}
		}
		TaoLog.Logd("TaoSdk.ImgPool", "loaded " + result + " (" + resultCode + "): " + url);
		// A cancel feeds no one; a failure feeds every waiting group with -1.
		if (resultCode != IImageDownloader.MSG_DL_USER_CANCELED && slots != null) {
			for (ImageGroupSlot slot : slots)
				slot.group.feedImage(result, url, slot.index);
		}
		// The download has left downloads, so there is room to start another.
		schedule();
	}

	@Override
	public void onProgress(String url, int total, int progress) {
		ArrayList<ImageGroupSlot> slots;
		synchronized (this) {
			slots = waiting.get(url);
			// Copied under the lock and used outside it, so notify can remove the list meanwhile.
			slots = (slots == null) ? null : new ArrayList<ImageGroupSlot>(slots);
		}
		if (slots != null) {
			for (ImageGroupSlot slot : slots)
				slot.group.onProgress(url, total, progress, url, slot.index);
		}
	}

	private ArrayList<ImageGroup> byPriority() {
		ArrayList<ImageGroup> order = new ArrayList<ImageGroup>(groups.keySet());
		// Lower numbers first; List.sort is stable, so groups with equal priority keep their start
		// order. Called only under the pool's lock.
		order.sort((a, b) -> groups.get(a) - groups.get(b));
		return order;
	}

	/**
	 * A linear scan by URI; a null url matches nothing.
	 */
	private ImageHandler find(String url) {
		for (Object o : handlerCache) {
			if (((ImageHandler) o).URI().equals(url))
				return (ImageHandler) o;
		}
		return null;
	}

	private void setDrawable(ImageHandler ih, TBDrawable drawable) {
		if (ih.setDrawable(drawable)) {
			bitmapStats.created++;
			bitmapStats.createdSize += drawable.bitmapSize();
		} else {
			// A rejected drawable is recycled here, so its bitmap is never left unreferenced and
			// unfreed.
			drawable.recycle();
		}
	}

	private void free(ImageHandler ih) {
		// Zeroed so that stats and callers see the handler as unheld, even when a forced recycle
		// frees it while it is still held.
		ih.refCount = 0;
		int size = ih.recycle();
		if (size > 0) {
			bitmapStats.destroyed++;
			bitmapStats.destroySize += size;
		}
		handlerCache.remove(ih);
	}
}
