/*
 * A ViewPager whose swipes can be turned off for one gesture: while touchedOnPicShow is true it
 * declines to intercept, so the touch stays with the child. DetailScroll reads the same flag to
 * leave horizontal drags to the strip.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of item details. A drag that starts on the picture strip (PicShowScroll) scrolls the strip,
 * so the pager does not take it for a page swipe.
 */
public class DetailPager extends ViewPager {
	private boolean touchedOnPicShow;

	public DetailPager(Context context) {
		super(context);
	}

	public DetailPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchedOnPicShow(boolean touched) {
		touchedOnPicShow = touched;
	}

	public boolean isTouchedOnPicShow() {
		return touchedOnPicShow;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a new gesture: the strip sets the flag again when the finger lands on it
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchedOnPicShow = false;
		}
		// super is called only when the flag is clear, so the pager does not track the gesture at
		// all while the strip holds it.
		return !touchedOnPicShow && super.onInterceptTouchEvent(ev);
	}
}
