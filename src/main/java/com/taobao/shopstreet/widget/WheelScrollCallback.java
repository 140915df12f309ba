/*
 * Applies scroll events to a WheelView: deltas move it while its offset is held within one view
 * height either way, a settle scrolls a leftover offset away, and the end resets the offset.
 */
package com.taobao.shopstreet.widget;

class WheelScrollCallback implements ScrollCallback
{
	final WheelView wheelView;

	WheelScrollCallback(WheelView view) {
		this.wheelView = view;
	}

	public void onScrollStart() {
		this.wheelView.isScrolling = true;
		this.wheelView.onScrollStart();
	}

	public void onScrollBy(int offset) {
		this.wheelView.scrollBy(offset);
		int height = wheelView.getHeight();
		int minOffset = -height;
		// With height 300, an offset of 340 becomes 300 and the scroller is stopped, so no further
		// fling steps arrive.
		if (this.wheelView.scrollOffset > height) {
			this.wheelView.scrollOffset = height;
			this.wheelView.scroller.stopScroll();
			return;
		}
		if (this.wheelView.scrollOffset < minOffset) {
			this.wheelView.scrollOffset = minOffset;
			this.wheelView.scroller.stopScroll();
		}
	}

	public void onScrollEnd() {
		if (this.wheelView.isScrolling) {
			this.wheelView.onScrollEnd();
			this.wheelView.isScrolling = false;
		}
		this.wheelView.scrollOffset = 0;
		wheelView.invalidate();
	}

	public void onScrollSettle() {
		// Offsets of a pixel or less are left; a duration of 0 makes startScroll animate over 800
		// ms.
		if (Math.abs(this.wheelView.scrollOffset) > 1) {
			this.wheelView.scroller.startScroll(this.wheelView.scrollOffset, 0);
		}
	}
}
