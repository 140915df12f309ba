/*
 * Forwards each scroll change from ScrollView to two optional receivers. The listener gets the
 * change as a delta and then the view itself; the callback gets the absolute positions. Either
 * receiver may be null and is then skipped.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's scroll view that reports its scrolling (not part of the pull-to-refresh library):
 * the refreshable view of com.taobao.shopstreet.widget.RefreshScrollView.
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(ObservableScrollView scrollView);

		void onScrollChanged(int dx, int dy);
	}

	private OnScrollListener onScrollListener;
	private ScrollCallback scrollCallback;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setScrollCallback(ScrollCallback callback) {
		scrollCallback = callback;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (onScrollListener != null) {
			// A scroll from y 100 to 140 gives dy 40; scrolling back up gives a negative delta.
			onScrollListener.onScrollChanged(x - oldX, y - oldY);
			onScrollListener.onScroll(this);
		}
		if (scrollCallback != null) {
			scrollCallback.onScrollChanged(x, y, oldX, oldY);
		}
	}
}
