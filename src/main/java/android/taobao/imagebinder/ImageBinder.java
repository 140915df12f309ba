/*
 * Binds image URLs to views, as image sources or backgrounds, on the main thread, while subclasses
 * supply the cache and downloader through the abstract methods. bindView checks the view's current
 * entry, then either serves a memory hit at once as a DrawableProxy, or records the URL as
 * pending, shows an optional progress drawable and calls downloadImg. Download callbacks may
 * arrive on any thread: onImageDownloaded and onImageProgress post messages to a main-looper
 * handler, and handleMessage swaps the pending URL for a proxy in every view waiting on it.
 * recycle and flushImg2Cache release what the views hold.
 */
package android.taobao.imagebinder;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.NotMainThreadException;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.util.TBDrawable;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ImageBinder implements Handler.Callback {
	/**
	 * Message codes posted by the download callbacks and read in handleMessage.
	 */
	private final int downloadedWhat = 1001;
	private final int progressWhat = 1002;
	/**
	 * Maps a view to either its pending URL (a String) or the DrawableProxy bound as its
	 * background; imageViews holds the same for image sources.
	 */
	private Map backgroundViews;
	private boolean progressEnabled = false;
	private int animationId;
	private Application application;
	private DrawableListener listener;
	private Map imageViews;
	/**
	 * Maps a view to the last progress or plain drawable applied outside a proxy, kept so
	 * TBDrawable handles can be returned to ImagePool when replaced or on recycle.
	 */
	private Map drawablesByView;
	/**
	 * Scale type an ImageView had before the progress image replaced it, restored when the
	 * downloaded proxy is bound.
	 */
	private Map scaleTypesByView;
	
	private ScaleType progressScaleType = ScaleType.CENTER;
	private DrawableProvider progressMaker;

	private SafeHandler handler;

	public ImageBinder() {
		imageViews = new ConcurrentHashMap<View, String>();
		backgroundViews = new ConcurrentHashMap<View, String>();
		drawablesByView = new ConcurrentHashMap<View, Drawable>();
		scaleTypesByView = new ConcurrentHashMap<View, ScaleType>();
		// Handler on the main looper, so view updates triggered by download callbacks run on the
		// UI thread.
		handler = new SafeHandler(Looper.getMainLooper(), this);
	}

	/**
	 * An animationId of 0 means no animation starts when a downloaded image is bound.
	 */
	public ImageBinder(int animationId, Application application) {
		this();
		this.animationId = animationId;
		this.application = application;
	}

	protected abstract void clearCache();

	protected abstract void downloadImg(String url);

	protected abstract void cancelDownload(String url);

	protected abstract Drawable getDrawableInMem(String filename);

	public abstract void destroy();

	protected abstract Drawable getDrawable(String filename);

	protected abstract void releaseDrawable(Drawable drawable);

	private Drawable getProgressDrawable(int index) {
		if (progressMaker != null)
			return progressMaker.getDrawableAt(index);
		else
			return null;
	}

	private DrawableProxy loadProxy(String url) {
		Drawable drawable = getDrawableInMem(url);
		return (drawable != null) ? DrawableProxy
				.obtain(drawable, url, this) : null;
	}
	
	/**
	 * Applies a progress drawable to every view still waiting on url; views that already hold a
	 * proxy have a proxy value instead of the String and are skipped.
	 */
	private void applyDrawable(Map views, String url, boolean background,
			Drawable drawable) {
		if (drawable != null) {
			// bind image resouce to anchor views in views list
			Object[] insets = views.entrySet().toArray();
			for (int k = 0; k < insets.length; k++) {
				Object obj = ((Entry) insets[k]).getValue();
				if (obj instanceof String && url.equals(obj)) {
					View anchor = (View) ((Entry) insets[k]).getKey();
					
					Drawable oldDrawable = (Drawable) drawablesByView
							.get(anchor);
					if (oldDrawable != null
							&& oldDrawable instanceof TBDrawable) {
						ImagePool.instance().releaseImageHandler(
								((TBDrawable) oldDrawable).getImageHandler());
					}
					
					drawablesByView.put(anchor, drawable);
					
					// A listener returning true takes over display; the drawable is still recorded
					// in drawablesByView.
					if (!(listener != null && listener.onDrawableReady(url, drawable))) {
						if (!background && anchor instanceof ImageView) {
							((ImageView)anchor).setScaleType(progressScaleType);
							((ImageView) anchor).setImageDrawable(drawable);	
						} else {
							anchor.setBackgroundDrawable(drawable);
						}
					}
					
				}
			}
		}
	}

	/**
	 * Binds a downloaded image to each view whose entry is still url; iterating a snapshot array
	 * lets the loop replace entries as it goes.
	 */
	private void applyProxy(Map views, String url, boolean background,
			DrawableProxy proxy) {
		// bind image resouce to anchor views in views list
		Object[] insets = views.entrySet().toArray();
		for (int k = 0; k < insets.length; k++) {
			Object obj = ((Entry) insets[k]).getValue();
			if (obj instanceof String && url.equals(obj)) {
				// The given proxy serves only the first matching view and is then cleared, so each
				// further view gets its own proxy from createProxy, since a proxy tracks one bound
				// view.
				DrawableProxy innerProxy = (proxy != null) ? proxy : (createProxy(url));
				if (innerProxy != null) {
					proxy = null;
					View anchor = (View) ((Entry) insets[k]).getKey();
					Drawable oldDrawable = (Drawable) drawablesByView
							.get(anchor);
					if (oldDrawable != null
							&& oldDrawable instanceof TBDrawable) {
						ImagePool.instance().releaseImageHandler(
								((TBDrawable) oldDrawable).getImageHandler());
						drawablesByView.remove(anchor);
					}
					
					if (!(listener != null && listener.onProxyDrawableReady(url, background, innerProxy))) {
						if (background) {
							anchor.setBackgroundDrawable(innerProxy);
						} else {
							if (anchor instanceof ImageView) {
								ImageView imageView = (ImageView)anchor;
								if(scaleTypesByView.get(anchor)!=null) {
									imageView.setScaleType((ScaleType)scaleTypesByView.get(anchor));
								}
								imageView.setImageDrawable(innerProxy);
							}
						}
						if (animationId != 0) {
							anchor.startAnimation(AnimationUtils.loadAnimation(application,animationId));
							TaoLog.Logd("ImageBinder", "animation:"+anchor.toString());
						}
						innerProxy.setBindedView(anchor);
						// Replacing the URL with the proxy marks the view as loaded, so a later
						// bindView with the same URL returns true at once.
						views.put(anchor, innerProxy);
						TaoLog.Logd("ImageBinder", "image download and bind:"+url);
					} else {
						innerProxy.setBindedView(anchor);
						views.put(anchor, innerProxy);
					}
				}
			}
		}
	}

	/**
	 * Returns true when the view ends up showing the image or url is null, and false while a
	 * download is pending. Example: binding the same URL twice during its download returns false
	 * both times and calls downloadImg once; binding a different URL first cancels the old pending
	 * download.
	 */
	@SuppressWarnings("unchecked")
	private boolean bindView(final String url, View imageView, Map views, boolean background) {
		boolean isBind = false;
		// Must run on the main thread because it touches views; otherwise NotMainThreadException
		// is thrown.
		if(Thread.currentThread().getId() != Looper.getMainLooper()
		.getThread().getId())
		{
			throw new NotMainThreadException();
		}
		Object primary = views.get(imageView);

		if (primary != null) {// existed and binded
			if (primary instanceof DrawableProxy) {
				if (url != null && url.equals(((DrawableProxy) primary).getUrl())
						&& !((DrawableProxy) primary).isRecycled()) {
					TaoLog.Logi("ImageBinder", "rebind and loaded:" + url);
					return true;
				}
				else  
				{
					// A stale or recycled proxy is removed from the view before it is recycled, so
					// the view never draws a pooled proxy.
					if(background) {
						imageView.setBackgroundDrawable(null);
					}else {
						((ImageView)imageView).setImageDrawable(null);
					}
					((DrawableProxy) primary).recycle();
				}
			} else {
				if (primary.equals(url)) { //  existed in loading queue, do nothing
					TaoLog.Logi("ImageBinder", "rebind and loading:" + url);
					return false;
				}
				// The view was waiting on another URL; that download is cancelled before the new
				// binding.
				cancelDownload((String) primary); // not existed and not loaded, remove from loading queue
			}
		}
		
		if (url != null)  //  existed in resource, replace existed resource
		{
			DrawableProxy nproxy = loadProxy(url);
			if (nproxy != null) // existed in resource, and hit cache
			{
				nproxy.setBindedView(imageView);
				if (!(listener != null && listener.onProxyDrawableReady(url, background, nproxy))) {
					if (background) {
						imageView.setBackgroundDrawable(nproxy);
					} else {
						((ImageView) imageView).setImageDrawable(nproxy);
					}	
				}
				
				views.put(imageView, nproxy);
				isBind = true;
				TaoLog.Logd("ImageBinder", "image binded:"+url);
			} else { // not in memory, download it
				TaoLog.Logd("ImageBinder", "image to be downloaded:"+url);
				// The progress image at index 0 is shown only when progress is enabled and a
				// provider is set.
				if (isShowProgress() && progressMaker != null) { 
					Drawable progressImage = progressMaker.getDrawableAt(0);
					if(!background && (imageView instanceof ImageView)) {
						scaleTypesByView.put(imageView, ((ImageView)imageView).getScaleType());
					}
					
					if (!(listener != null && listener.onDrawableReady(url, progressImage))) {
						if (background) {
							imageView.setBackgroundDrawable(progressImage);
						}else {
							((ImageView)imageView).setScaleType(progressScaleType);
							((ImageView) imageView).setImageDrawable(progressImage);
						}
					}
					
					drawablesByView.put(imageView, progressImage);
				}
				// This String entry is what onImageDownloaded and applyProxy look for.
				views.put(imageView, url); // put (view, url)
				downloadImg(url); // download image async
				isBind = false;
			}

		} else {
			TaoLog.Logi("ImageBinder", "url is null error");
			// A null url unbinds the view; any old proxy was already cleared above.
			views.remove(imageView);
			isBind = true;
		}

		return isBind;
	}

	private DrawableProxy createProxy(String filename) {
		Drawable drawable = getDrawable(filename);
		return (drawable != null) ? DrawableProxy.obtain(drawable, filename,
				this) : null;
	}

	/**
	 * Returns every bound proxy's real drawable to the subclass while keeping the proxies on their
	 * views, so each reloads on its next draw; pending URL entries are untouched.
	 */
	public void flushImg2Cache() {
		if(Thread.currentThread().getId() != Looper.getMainLooper()
		.getThread().getId())
		{
			throw new NotMainThreadException();
		}
		Object[] backgrounds = backgroundViews.entrySet().toArray();
		for (int i = 0; i < backgrounds.length; i++) {
			Object tmp = ((Entry) backgrounds[i]).getValue();
			if (tmp instanceof DrawableProxy) {
				((DrawableProxy) tmp).flushImg2Cache();
			}
		}

		Object[] images = imageViews.entrySet().toArray();
		for (int i = 0; i < images.length; i++) {
			Object tmp = ((Entry) images[i]).getValue();
			if (tmp instanceof DrawableProxy) {
				((DrawableProxy) tmp).flushImg2Cache();
			}
		}
	}

	public boolean handleMessage(Message msg) {
		boolean handled = false;
		if (msg.what == downloadedWhat) {
			// msg.obj is null when createProxy found no drawable for the URL; the message is then
			// consumed with no change.
			DrawableProxy proxy = (DrawableProxy) msg.obj;
			if (proxy == null) {
				handled = true;
			} else {
				applyProxy(backgroundViews, proxy.getUrl(), true, proxy);
				// If the background pass bound the proxy, it cannot be shared, so image views get
				// fresh proxies; otherwise the same proxy may go to the first image view.
				if (proxy.getBindedView() == null) {
					applyProxy(imageViews, proxy.getUrl(), false, proxy);
				}else {
					applyProxy(imageViews, proxy.getUrl(), false, null);
				}
				
				// A proxy that no view took is recycled, which returns its drawable through
				// releaseDrawable.
				if (proxy.getBindedView() == null) {
					proxy.recycle();
				}
				handled = true;
			}
		} else if (msg.what == progressWhat) {
			String tmpUrl = msg.getData().getString("url");
			Drawable pd = (Drawable) msg.obj;
			applyDrawable(backgroundViews, tmpUrl, true, pd);
			applyDrawable(imageViews, tmpUrl, false, pd);
			handled = true;
		}
		return handled;
	}

	public boolean isShowProgress() {
		return progressEnabled;
	}

	protected void onImageDownloaded(String url) {
		TaoLog.Logd("ImageBinder", "image download:"+url);
		// Only URLs that some view still waits on produce a message; createProxy runs on the
		// calling thread.
		if (backgroundViews.containsValue(url)
				|| imageViews.containsValue(url)) {
			Message msg = Message.obtain();
			msg.what = downloadedWhat;
			msg.obj = createProxy(url);
			handler.sendMessage(msg);
		}
	}

	protected void onImageProgress(String url, int current, int total) {
		if (!isShowProgress())
			return;
		TaoLog.Logd("ImageBinder", "image onProgress:"+current+"/"+total);
		if (backgroundViews.containsValue(url)
				|| imageViews.containsValue(url)) {
			Message msg = Message.obtain();
			msg.what = progressWhat;
			// Integer steps of ten: current 37 of total 100 gives 370/100 = 3, then 30. total must
			// be nonzero.
			msg.obj = getProgressDrawable(current * 10 / total * 10);
			msg.getData().putString("url", url);
			handler.sendMessage(msg);
		}
	}

	public abstract void pauseDownload();

	public abstract void resumeDownload();

	/**
	 * Unbinds everything. It recycles each proxy and clears its view, drops pending URL entries so
	 * later download callbacks find no waiting view, releases TBDrawable handles, and finally
	 * calls clearCache.
	 */
	public void recycle() {
		
		if(Thread.currentThread().getId() != Looper.getMainLooper()
				.getThread().getId())
				{
					throw new NotMainThreadException();
				}
		Object[] backgrounds = backgroundViews.entrySet().toArray();
		for (int i = 0; i < backgrounds.length; i++) {
			Object tmp = ((Entry) backgrounds[i]).getValue();
			if (tmp instanceof DrawableProxy) {
				((DrawableProxy) tmp).recycle();
				View key = (View)((Entry) backgrounds[i]).getKey();
				key.setBackgroundDrawable(null);
			}
		}
		backgroundViews.clear();

		Object[] images = imageViews.entrySet().toArray();
		for (int i = 0; i < images.length; i++) {
			Object tmp = ((Entry) images[i]).getValue();
			if (tmp instanceof DrawableProxy) {
				((DrawableProxy) tmp).recycle();
				ImageView key = (ImageView)((Entry) images[i]).getKey();
                key.setImageDrawable(null);
			}
		}
		imageViews.clear();

		Object[] tbDrawables = drawablesByView.entrySet().toArray();
		for (int i = 0; i < tbDrawables.length; i++) { 
			Drawable tmp = (Drawable) ((Entry) tbDrawables[i]).getValue();
			if (tmp != null && tmp instanceof TBDrawable) {
				ImagePool.instance().releaseImageHandler(
						((TBDrawable) tmp).getImageHandler());
			}
		}
		drawablesByView.clear();
		
		scaleTypesByView.clear();
		
		clearCache();
	}

	public boolean setBackgroundDrawable(String url, View anchor) {
		return bindView(url, anchor, backgroundViews, true);
	}
	
	public boolean setImageDrawable(String url, ImageView target) {
		return bindView(url, target, imageViews, false);
	}

	public void setImageBinderListener(DrawableListener listener) {
		this.listener = listener;
	}
	
	public void setProgressImageMaker(DrawableProvider _progressMaker) {
		this.progressMaker = _progressMaker;
	}

	public void setProgressScaleType(ScaleType progressScaleType) {
		this.progressScaleType = progressScaleType;
	}

	public void showProgress(boolean enabled) {
		progressEnabled = enabled;
	}
}
