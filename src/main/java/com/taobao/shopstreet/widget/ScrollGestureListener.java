/*
 * Gesture listener that turns a fling into a Scroller fling on its WheelScroller and starts the
 * fling message loop; drags are handled by WheelScroller.onTouchEvent.
 */
package com.taobao.shopstreet.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	final WheelScroller owner;
	
	ScrollGestureListener(WheelScroller scroller){
		owner = scroller;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Reset so ScrollHandler measures its first delta from the fling's start at 0.
		owner.lastScrollY = 0;
		int maxV = Integer.MAX_VALUE;
		int minV = -maxV;
		// The velocity is negated and cut to a third, and Y bounds of plus and minus
		// Integer.MAX_VALUE leave the fling unbounded.
		owner.scroller.fling(0, owner.lastScrollY, 0, (int)-velocityY / 3, 0, 0, minV, maxV);
		// 0 is the scroller's fling message
		owner.startMessage(0);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}
	
	
}
