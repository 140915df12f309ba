package com.taobao.shopstreet.widget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted(WheelView) method is called when a wheel started to scroll
 * <p>The onScrollingFinished(WheelView) method is called when a wheel ends scrolling
 *
 * class:OnWheelScrollListener:
 *
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 *
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
