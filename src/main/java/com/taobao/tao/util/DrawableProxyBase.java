/*
 * Abstract Drawable that forwards most Drawable calls to a wrapped TBDrawable held in
 * realDrawable. A subclass can therefore swap the underlying bitmap while the host view keeps the
 * same Drawable object. When realDrawable is null, queries fall back to the Drawable defaults and
 * setters do nothing. Drawing is left to the subclass.
 */
package com.taobao.tao.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DrawableProxyBase extends Drawable {
	/**
	 * May be null, and subclasses may replace it at any time; each method here checks it before
	 * forwarding.
	 */
	protected TBDrawable realDrawable;

	@Override
	public void clearColorFilter() {
		if (realDrawable != null)
			realDrawable.clearColorFilter();
	}

	@Override
	public abstract void draw(Canvas canvas);

	@Override
	public int getChangingConfigurations() {
		return realDrawable != null ? realDrawable.getChangingConfigurations()
				: super.getChangingConfigurations();
	}

	/**
	 * Not forwarded: Drawable.getCurrent returns this, so callers keep the proxy rather than the
	 * wrapped drawable.
	 */
	@Override
	public Drawable getCurrent() {
		return super.getCurrent();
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

	/**
	 * getOpacity is abstract in Drawable, so there is no super to fall back on; 0 is
	 * PixelFormat.UNKNOWN.
	 */
	@Override
	public int getOpacity() {
		return realDrawable != null ? realDrawable.getOpacity() : 0;
	}

	/**
	 * Fills padding from the wrapped drawable; the base version zeroes padding and returns false.
	 */
	@Override
	public boolean getPadding(Rect padding) {
		return realDrawable != null ? realDrawable.getPadding(padding) : super
				.getPadding(padding);
	}

	@Override
	public int[] getState() {
		return realDrawable != null ? realDrawable.getState() : super.getState();
	}

	/**
	 * Returns the wrapped drawable, which may be null.
	 */
	public TBDrawable getTBDrawable() {
		return realDrawable;
	}

	@Override
	public Region getTransparentRegion() {
		return realDrawable != null ? realDrawable.getTransparentRegion()
				: super.getTransparentRegion();
	}

	/**
	 * XML attributes are applied only to the wrapped drawable; with none, they are ignored.
	 */
	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		if (realDrawable != null)
			realDrawable.inflate(r, parser, attrs);
	}

	@Override
	public boolean isStateful() {
		return realDrawable != null ? realDrawable.isStateful() : super
				.isStateful();
	}

	/**
	 * Not forwarded: Drawable.mutate returns this, so the wrapped drawable's state is not made
	 * separate.
	 */
	@Override
	public Drawable mutate() {
		return super.mutate();
	}

	/**
	 * Alpha is not stored here, so a drawable swapped in later does not inherit it.
	 */
	@Override
	public void setAlpha(int alpha) {
		if (realDrawable != null)
			realDrawable.setAlpha(alpha);
	}

	/**
	 * Bounds go only to the wrapped drawable; the proxy's own bounds, which getBounds returns, are
	 * not updated here.
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		if (realDrawable != null)
			realDrawable.setBounds(left, top, right, bottom);
	}

	/**
	 * As with the int version, the proxy's own bounds are left unchanged, and the call is dropped
	 * when nothing is wrapped.
	 */
	@Override
	public void setBounds(Rect bounds) {
		if (realDrawable != null)
			realDrawable.setBounds(bounds);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		if (realDrawable != null)
			realDrawable.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		if (realDrawable != null)
			realDrawable.setColorFilter(color, mode);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (realDrawable != null)
			realDrawable.setColorFilter(cf);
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

	/**
	 * Returns whether the wrapped drawable's appearance changed, so the caller knows whether to
	 * redraw.
	 */
	@Override
	public boolean setState(int[] state) {
		return realDrawable != null ? realDrawable.setState(state) : super
				.setState(state);
	}

	/**
	 * The result reports whether visibility changed, taken from the wrapped drawable when there is
	 * one.
	 */
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		return realDrawable != null ? realDrawable.setVisible(visible, restart)
				: super.setVisible(visible, restart);
	}
}
