/*
 * Wraps a real Drawable loaded for a URL, so a view can keep the same Drawable while the bitmap
 * behind it is handed back to the owning ImageBinder and reloaded on demand. Drawing and state
 * calls are forwarded to the real drawable whenever one is held. flushImg2Cache gives the real
 * drawable back through the owner's releaseDrawable. The next draw fetches it again with
 * getDrawableInMem, or, on a miss, marks the proxy recycled and asks the owner to bind the URL
 * afresh. Instances come from obtain and return through recycle into a static free list of at most
 * 50.
 */
package android.taobao.imagebinder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.taobao.util.TaoLog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawableProxy extends Drawable {
	/**
	 * Link in the static free list; null while the proxy is in use.
	 */
	protected DrawableProxy next;
	private static DrawableProxy pool;
	private static Object poolLock = new Object();
	/**
	 * Count of proxies in pool, capped at 50 by recycle and decremented by obtain; changed only
	 * under poolLock.
	 */
	private static int poolSize = 0;
	protected Drawable realDrawable;
	private String url;
	/**
	 * Set once the proxy is pooled or has handed its view back to the owner for rebinding; a
	 * recycled proxy never reloads in draw.
	 */
	private boolean recycled;
	private View bindedView;
	private ImageBinder owner;

	private DrawableProxy(Drawable realDrawable, String url, ImageBinder owner) {
		TaoLog.Logd("DrawableProxy", "create DrawableProxy:" + url);
		this.realDrawable = realDrawable;
		this.url = url;
		recycled = false;
		this.owner = owner;
	}

	/**
	 * Reuses the head of the pool when there is one and resets URL, owner and drawable; bindedView
	 * was already cleared by recycle.
	 */
	public static DrawableProxy obtain(Drawable realDrawable, String url,
			ImageBinder owner) {
		DrawableProxy proxy;
		synchronized (poolLock) {
			if (pool != null) {
				proxy = pool;
				pool = proxy.next;
				proxy.next = null;
				proxy.recycled = false;
				proxy.url = url;
				proxy.owner = owner;
				proxy.realDrawable = realDrawable;
				poolSize--;
				return proxy;
			}
		}
		proxy = new DrawableProxy(realDrawable, url, owner);
		return proxy;
	}

	@Override
	public void clearColorFilter() {
		if (realDrawable != null)
			realDrawable.clearColorFilter();
	}

	@Override
	public void draw(Canvas canvas) {
		// With no real drawable, this pass draws nothing: it reloads from the owner's memory cache
		// and requests a layout and redraw so the next pass paints it.
		if(!recycled && realDrawable == null){
			TaoLog.Logd("DrawableProxy", "reload:" + url);
			realDrawable = owner.getDrawableInMem(url);
			if(realDrawable == null) {
				if(bindedView != null) {
					// Marking recycled first makes the owner's bindView treat this proxy as stale,
					// clear it from the view and recycle it, instead of returning early as already
					// loaded; the owner then binds a fresh proxy or starts a download.
					recycled = true;
					if(bindedView.getBackground() == this) {
						// background drawable
						owner.setBackgroundDrawable(url, bindedView);
					} else {
						// image source drawable
						owner.setImageDrawable(url, (ImageView) bindedView);
					}
				}
			} else {
				// A drawable fetched from memory may have empty bounds; the proxy's own bounds,
				// kept by setBounds, are copied so it draws in the same place.
				if(realDrawable.getBounds().left == 0 && realDrawable.getBounds().right == 0
						&& realDrawable.getBounds().top == 0 && realDrawable.getBounds().bottom == 0) {
					realDrawable.setBounds(getBounds());
				} 
			}
			
			if(bindedView != null && realDrawable != null) {
				bindedView.requestLayout();
				bindedView.invalidate();
			}
		}
		else if (realDrawable != null)
			realDrawable.draw(canvas);
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.flushImg2Cache();
		super.finalize();
	}

	/**
	 * Leaves the proxy bound but empty; the next draw reloads the image by URL.
	 */
	protected void flushImg2Cache() {
		TaoLog.Logd("DrawableProxy", "cache img:" + url);
		if(this.realDrawable != null) {
			Drawable tmpDrawable = this.realDrawable;
			this.realDrawable = null;
			this.owner.releaseDrawable(tmpDrawable);
		}
	}

	protected View getBindedView() {
		return bindedView;
	}

	@Override
	public int getChangingConfigurations() {
		return realDrawable != null ? realDrawable.getChangingConfigurations()
				: super.getChangingConfigurations();
	}

	@Override
	public int getIntrinsicHeight() {
		return realDrawable != null ? realDrawable.getIntrinsicHeight() : super
				.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return realDrawable != null ? realDrawable.getIntrinsicWidth() : super
				.getIntrinsicWidth();
	}

	@Override
	public int getMinimumHeight() {
		return realDrawable != null ? realDrawable.getMinimumHeight() : super
				.getMinimumHeight();
	}

	@Override
	public int getMinimumWidth() {
		return realDrawable != null ? realDrawable.getMinimumWidth() : super
				.getMinimumWidth();
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN, reported while nothing is loaded.
		return realDrawable != null ? realDrawable.getOpacity() : 0;
	}

	@Override
	public boolean getPadding(Rect padding) {
		return realDrawable != null ? realDrawable.getPadding(padding) : super
				.getPadding(padding);
	}

	public Drawable getRealDrawable() {
		return realDrawable;
	}

	@Override
	public int[] getState() {
		return realDrawable != null ? realDrawable.getState() : super
				.getState();
	}

	@Override
	public Region getTransparentRegion() {
		return realDrawable != null ? realDrawable.getTransparentRegion()
				: super.getTransparentRegion();
	}

	protected String getUrl() {
		return url;
	}
	
	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		if (realDrawable != null)
			realDrawable.inflate(r, parser, attrs);
	}

	protected boolean isRecycled() {
		return recycled;
	}

	@Override
	public boolean isStateful() {
		return realDrawable != null ? realDrawable.isStateful() : super
				.isStateful();
	}

	/**
	 * Flushes before clearing owner, because flushImg2Cache needs the owner to release the
	 * drawable. When the pool already holds 50, the proxy is simply left to garbage collection.
	 */
	protected void recycle() {
		TaoLog.Logd("DrawableProxy", "recycle:" + url);
		this.flushImg2Cache();
		recycled = true;
		this.url = null;
		this.bindedView = null;
		this.owner = null;
		synchronized (poolLock) {
			if (poolSize < 50) {
				next = pool;
				pool = this;
				poolSize++;
			}
		}
	}

	public void setAlpha(int alpha) {
		if (realDrawable != null)
			realDrawable.setAlpha(alpha);
	}
	
	protected void setBindedView(View view) {
		this.bindedView = view;
	}

	/**
	 * Bounds are also stored on the proxy itself, so a drawable reloaded in draw can take them
	 * over.
	 */
	@Override
	public void setBounds(Rect bounds) {
		if (realDrawable != null)
			realDrawable.setBounds(bounds);
		super.setBounds(bounds);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		if (realDrawable != null)
			realDrawable.setBounds(left, top, right, bottom);
		super.setBounds(left, top, right, bottom);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		if (realDrawable != null)
			realDrawable.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (realDrawable != null)
			realDrawable.setColorFilter(cf);
	}

	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		if (realDrawable != null)
			realDrawable.setColorFilter(color, mode);
	}

	@Override
	public void setDither(boolean dither) {
		if (realDrawable != null)
			realDrawable.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		if (realDrawable != null)
			realDrawable.setFilterBitmap(filter);
	}

	@Override
	public boolean setState(int[] stateSet) {
		return realDrawable != null ? realDrawable.setState(stateSet) : super
				.setState(stateSet);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		return realDrawable != null ? realDrawable
				.setVisible(visible, restart) : super
				.setVisible(visible, restart);
	}
}
