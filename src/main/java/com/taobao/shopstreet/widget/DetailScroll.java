/*
 * Detects drags past an edge of the detail scroll and hands the snapping to a DetailCallback;
 * scrollToY animates the move with a DetailScrollRunnable posted on the view's Handler.
 * smoothScrolling is set for the animation, so overscroll during it fires no callbacks, and it is
 * cleared only through setSmoothScrolling. Horizontal drags that start on the picture strip are
 * not intercepted, so the strip scrolls them.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll of a detail page with its comments below. It snaps between the two: while it shows the
 * detail (has scrolled to the top), a drag past its bottom edge calls onReachTop(); while it shows
 * the comments (has scrolled to the bottom), a drag past its top edge calls onReachBottom(). The
 * listener moves it with scrollToY and tells it the new edge.
 */
public class DetailScroll extends ScrollView {
	private DetailCallback listener;
	private DetailPager mDetailPager;
	private final Handler handler = new Handler();
	private DetailScrollRunnable scrollRunnable;
	/**
	 * True at first: a new scroll starts out showing the detail.
	 */
	private boolean hasScrollToTop = true;
	private boolean hasScrollToBottom;
	private boolean hasComments;
	private boolean smoothScrolling;
	private float downX, downY;

	public DetailScroll(Context context) {
		super(context);
	}

	public DetailScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetailScrollListener(DetailCallback listener) {
		this.listener = listener;
	}

	public void setmDetailPager(DetailPager detailPager) {
		mDetailPager = detailPager;
	}

	public void setHasScrollToTop(boolean value) {
		hasScrollToTop = value;
	}

	public void setHasScrollToBottom(boolean value) {
		hasScrollToBottom = value;
	}

	public void setHasComments(boolean value) {
		hasComments = value;
	}

	public void setSmoothScrolling(boolean value) {
		smoothScrolling = value;
	}

	/** Scrolls to y in a short animation. */
	public void scrollToY(int y) {
		// A running animation is stopped first, so two runnables never move the view at once.
		if (scrollRunnable != null) {
			scrollRunnable.stop();
		}
		smoothScrolling = true;
		// Starts from the current position; a negative target is clamped to 0.
		scrollRunnable = new DetailScrollRunnable(this, handler, getScrollY(), Math.max(y, 0));
		handler.post(scrollRunnable);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDetailPager != null
				&& mDetailPager.isTouchedOnPicShow()
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// Not intercepting leaves the drag with the child strip; a drag is horizontal when it
			// has moved further in x than in y since the down.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// clampedY means the scroll tried to go past an edge; nothing fires without comments or
		// while an animation runs.
		if (clampedY && hasComments && !smoothScrolling && listener != null) {
			// A clamped scrollY above 0 is the bottom edge, a clamped 0 the top.
			if (hasScrollToTop && scrollY > 0) {
				listener.onReachTop();
			} else if (hasScrollToBottom && scrollY == 0) {
				listener.onReachBottom();
			}
		}
	}
}
