/*
 * Queues requested image URLs in a shared pending list that an image-pool group drains one at a
 * time. downloadImg appends a URL and resumes the group; the pool calls scheduleNext, which hands
 * out URLs from nextIndex onward as image handlers; feedImage then removes a finished URL through
 * loadProxy or moves a failed one to the tail and resumes. pendingUrls and nextIndex are read and
 * changed while holding the pendingUrls lock, and paused makes scheduleNext hand out nothing.
 */
package android.taobao.imagebinder;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.taobao.util.TaoLog;

import com.taobao.tao.imagepool.ImageGroupBase;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.imagepool.ScheduleInfo;
import com.taobao.tao.util.TBDrawable;

import java.util.ArrayList;

/**
 * 
 * 使用ImageBinder的方式请参见{@link ImageBinder}
 */
public class ImagePoolBinder extends ImageBinder {
	/**
	 * Position in pendingUrls of the next URL to schedule; entries before it have already been
	 * handed out, so removing one of them must decrement it.
	 */
	int nextIndex = 0;
	boolean paused = false;
	private int imageType;

	/**
	 * Also serves as the lock guarding itself and nextIndex.
	 */
	ArrayList pendingUrls = new ArrayList();

	public static class ImageGroupImp extends ImageGroupBase {
		final ImagePoolBinder binder;

		public ImageGroupImp(ImagePoolBinder binder, String name,
				Application app, int priority, int imageType) {
			// The binder is stored before the listener is set and the group started, because
			// feedImage and scheduleNext read binder.
			super(name, app, priority, imageType);
			this.binder = binder;
			setImageListener(this);
			start();
		}

		@Override
		public void appendList(ArrayList list) {
		}

		@Override
		public void appendURIList(ArrayList list) {
		}

		@Override
		public void clear() {
			// Reads binder.imageGroup, which is assigned only after this constructor returns.
			if (binder.imageGroup.getCachePolicy() == 0) {
				ImagePool.instance().clearCache(0);
			}
		}

		@Override
		public void deleteImage(String url) {
		}

		@Override
		public void destroy() {
			// Set first so scheduleNext stops handing out URLs while the group is torn down.
			binder.paused = true;
			clear();
			setImageListener(null);
			ImagePool.instance().removeGroup(this);
		}

		@Override
		public void feedImage(int status, String url, int extra) {
			if (status == 0) {
				TaoLog.Logd("ImagePoolBinder", "downloadSuccess:" + url);
				synchronized (binder.pendingUrls) {
					binder.loadProxy(url);
				}
				binder.onImageDownloaded(url);
			} else {
				TaoLog.Logd("ImagePoolBinder", "downloadFailed:" + url);
				synchronized (binder.pendingUrls) {
					// Example: pending [a,b,c] with nextIndex 2 and b failing at index 1 gives
					// nextIndex 1 and [a,c,b], so c is still next and b is retried last.
					int index = binder.pendingUrls.indexOf(url);
					if (index < binder.nextIndex && index != -1)
						binder.nextIndex--;
					// If the URL is no longer pending, index is -1 and nothing is removed or
					// re-added.
					if (index != -1) {
						binder.pendingUrls.remove(index);
						binder.pendingUrls.add(url); //Failure的图片加入尾部
					}
				}
				
				// Clears paused and restores the group's priority so the requeued URL can be
				// scheduled again.
				resume();
			}
		}

		@Override
		public void onProgress(String id, int totalLength, int received,
				String uri, int extra) {
			binder.onImageProgress(uri, received, totalLength);
		}

		@Override
		public void pause() {
			binder.paused = true;
			// Moves the group's priority from m_priority to 2; resume moves it back.
			ImagePool.instance().groupPriorityChanged(this, this.m_priority,
					2);
		}

		@Override
		public void resume() {
			binder.paused = false;
			ImagePool.instance().groupPriorityChanged(this,
					2, this.m_priority);
		}

		@Override
		public ScheduleInfo scheduleNext() {
			TaoLog.Logd("ImagePoolBinder", "scheduleNext" + this.toString()
					+ "ispause: " + binder.paused);
			if (binder.paused) {
				return null;
			}
			synchronized (binder.pendingUrls) {
				// Size is read once, inside the lock, so the list cannot change during the loop.
				int size = binder.pendingUrls.size();
				while (binder.nextIndex < size) {
					try {
						String url = (String) binder.pendingUrls
								.get(binder.nextIndex);
						// Advanced before returning so the same URL is not handed out twice;
						// si.index is the position just after it.
						binder.nextIndex++;
						TaoLog.Logd("ImagePoolBinder",
								"get url to download:" + this.toString() + url);
						// Null entries are skipped without building a handler.
						if (null == url) {
							continue;
						}

						ScheduleInfo si = new ScheduleInfo();

						si.index = binder.nextIndex;
						si.ih = ImagePool.instance()._createImageHandler(url,
								this.m_cachePolicy);
						return si;
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						return null;
					}
				}
				return null;
			}
		}

		@Override
		public boolean setActiveWindow(int windowTop, int windowBottom) {
			// 在这里不需要。
			return true;
		}

		@Override
		public void setHandlerList(ArrayList list) {
		}

		@Override
		public void setURIList(ArrayList list) {
		}

	}

	ImageGroupImp imageGroup;

	public ImagePoolBinder(String name, Application application,
			int maxParralism, int imageType) {
		super();
		this.imageType = imageType;
		imageGroup = new ImageGroupImp(this, name, application, maxParralism,
				imageType);
	}

	public ImagePoolBinder(int key, String name, Application application,
			int maxParralism, int imageType) {
		super(key, application);
		this.imageType = imageType;
		imageGroup = new ImageGroupImp(this, name, application, maxParralism,
				imageType);
	}

	/**
	 * Callers must hold the pendingUrls lock. Example: [a,b,c] with nextIndex 2; removing a gives
	 * nextIndex 1, still pointing at c, while removing c (index 2) leaves nextIndex 2.
	 */
	final void loadProxy(String uri) {
		int index = pendingUrls.indexOf(uri);
		if (index < nextIndex && index != -1) {
			nextIndex--;
		}
		if (-1 != index)
			pendingUrls.remove(index);
	}

	@Override
	protected void cancelDownload(String url) {
		TaoLog.Logd("ImagePoolBinder", "cancelDownload:" + url);
		// The pool load is cancelled first, then the URL leaves the pending list.
		ImagePool.instance().cancelLoad(url);
		synchronized (pendingUrls) {
			loadProxy(url);
		}
	}

	@Override
	protected void clearCache() {
		if (imageGroup.getCachePolicy() == 0) {
			ImagePool.instance().clearCache(0);
		}
	}

	@Override
	public void destroy() {
		imageGroup.destroy();
		recycle();
	}

	@Override
	protected void downloadImg(String url) {
		TaoLog.Logd("ImagePoolBinder", "downloadImg:" + url);
		synchronized (pendingUrls) {
			pendingUrls.add(url);
		}
		// When paused, the URL waits in the list until the next resume.
		if (!paused)
			resumeDownload();
	}

	@Override
	protected BitmapDrawable getDrawable(String u) {
		ImageHandler ih = ImagePool.instance().getImageHandler(u, imageType);
		BitmapDrawable drawable = null;
		if (ih != null){
			drawable = (BitmapDrawable) ih.getDrawable();
		}
		// A missing handler, missing bitmap or recycled bitmap all yield null.
		if (drawable == null || drawable.getBitmap() == null
				|| drawable.getBitmap().isRecycled()) {
			TaoLog.Logw("TaoSdk.ImgPool",
					"getImageHandler return a recycled drawable! ");
			return null;
		}
		return drawable;
	}

	@Override
	protected Drawable getDrawableInMem(String u) {
		// Looks only in memory and, unlike getDrawable, does not check for a recycled bitmap.
		ImageHandler ih = ImagePool.instance().getImageHandlerInMemory(u);
		BitmapDrawable drawable = null;
		if (null != ih) {
			drawable = (BitmapDrawable) ih.getDrawable();
		}
		return drawable;
	}

	@Override
	public void pauseDownload() {
		imageGroup.pause();
	}

	@Override
	protected void releaseDrawable(Drawable drawable) {
		if (drawable != null) {
			// The drawable must be a TBDrawable, otherwise the cast throws ClassCastException.
			TBDrawable d = ((TBDrawable) drawable);
			ImageHandler ih = d.getImageHandler();
			if (ih != null) {
				ImagePool.instance().releaseImageHandler(ih);
			} else {
				TaoLog.Loge("TaoSdk.ImgPool", "releaseDrawable not released");
			}
		}
	}

	@Override
	public void resumeDownload() {
		imageGroup.resume();
	}

}
