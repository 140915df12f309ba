/*
 * Callbacks a WheelScroller calls during a scroll: once at start, once per pixel delta, at settle
 * and once at the end.
 */
package com.taobao.shopstreet.widget;

public interface ScrollCallback {
	public abstract void onScrollStart();
	public abstract void onScrollBy(int scrollOffset);
	public abstract void onScrollEnd();
	public abstract void onScrollSettle();
}
