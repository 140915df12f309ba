/*
 * Runs a single picture fetch across threads: the HandlerThread from execute calls startDownload,
 * ApiRequestMgr calls back onDataArrive and onProgress, and any thread may call stop. finish
 * reports to the listener exactly once, whichever of cache hit, success, failure or cancel comes
 * first, and then calls destroy to end the thread. A stop that arrives before the handler exists
 * is caught in onLooperPrepared through state.
 */
package com.taobao.tao.imagepool;

import android.os.HandlerThread;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.ResultCallback;

/**
 * Fetches the bytes of one picture for the pool: from the disk cache when it holds them, else over
 * HTTP through ApiRequestMgr, saving what arrives into the cache. A HandlerThread of its own runs
 * DownloadHandler, whose start message calls startDownload. The listener hears once:
 * MSG_DL_FINISHED with the bytes, MSG_DL_FAILURE or MSG_DL_USER_CANCELED.
 */
class ImageDownloader implements IImageDownloader, ResultCallback {
	/**
	 * 2 once started, 3 when stopped.
	 */
	volatile int state;
	final ImageDownloadListener listener;
	String url;
	int type;
	HandlerThread thread;
	private final ImageCache cache;
	/**
	 * Created on the downloader's own thread in onLooperPrepared; null until then, which is why
	 * destroy checks it.
	 */
	private volatile DownloadHandler handler;
	/**
	 * Non-null only once a network request has been issued; stop uses it to choose between
	 * cancelling that request and ending the thread.
	 */
	private volatile ApiID apiId;
	/**
	 * Guarded by this; makes finish deliver at most one listener call.
	 */
	private boolean done;

	ImageDownloader(ImageDownloadListener listener, ImageCache cache) {
		this.listener = listener;
		this.cache = cache;
	}

	/**
	 * key is not used: the cache files a picture under its URL and type.
	 */
	public void setURL(String url, String key, int dltype) {
		this.url = url;
		this.type = dltype;
	}

	/**
	 * Starts the thread; once its looper runs, DownloadHandler gets MSG_START_DOWNLOAD.
	 */
	void execute() {
		thread = new HandlerThread("ImageDownloader") {
			@Override
			protected void onLooperPrepared() {
				handler = new DownloadHandler(ImageDownloader.this);
				// The start message is queued before any quit, so startDownload still runs and
				// reports a cancel when stop came first.
				handler.sendEmptyMessage(MSG_START_DOWNLOAD);
				// A stop before this point found no handler, so its destroy did nothing; the quit
				// is sent here instead.
				if (state == 3)
					destroy();
			}
		};
		thread.start();
	}

	public boolean startDownload() {
		byte[] data = (cache == null) ? null : cache.getData(url, type);
		// A cache hit wins even after stop; a stopped miss reports MSG_DL_USER_CANCELED without
		// touching the network.
		if (data != null || state == 3) {
			finish((data != null) ? MSG_DL_FINISHED : MSG_DL_USER_CANCELED, data);
			return data != null;
		}
		apiId = ApiRequestMgr.getInstance().downloadImage(url, this);
		return true;
	}

	@Override
	public void onDataArrive(ApiResult result) {
		// An empty or missing body counts as a failure, even when the request itself succeeded.
		if (result.isSuccess() && result.bytedata != null && result.bytedata.length > 0) {
			if (cache != null)
				cache.saveData(url, result.bytedata, type);
			finish(MSG_DL_FINISHED, result.bytedata);
		} else {
			finish(MSG_DL_FAILURE, null);
		}
	}

	@Override
	public void onProgress(String url, int received, int total) {
		// Reports under the downloader's own URL rather than the callback's, and in (total,
		// received) order.
		listener.onProgress(this.url, total, received);
	}

	public void stop() {
		// Set first, so a startDownload that runs later sees the stop and makes no request.
		state = 3;
		if (apiId != null) {
			ApiRequestMgr.getInstance().cancelConnect(apiId);
			// Reports the cancel itself, because the cancelled request may never call
			// onDataArrive; if it does, the done flag drops that second call.
			finish(MSG_DL_USER_CANCELED, null);
		} else {
			destroy();
		}
	}

	/**
	 * Ends the thread.
	 */
	public void destroy() {
		if (handler != null)
			handler.sendEmptyMessage(MSG_QUIT);
	}

	private void finish(int code, byte[] data) {
		// Only the check-and-set is under the lock; the listener runs outside it.
		synchronized (this) {
			if (done)
				return;
			done = true;
		}
		listener.notify(code, data, url);
		destroy();
	}
}
