/*
 * Receives absolute scroll offsets in pixels; the change is the new value minus the old one.
 */
package com.handmark.pulltorefresh.library;

/**
 * The app's scroll callback of ObservableScrollView (not part of the pull-to-refresh library):
 * told the new and the old scroll position after each scroll.
 */
public interface ScrollCallback {
	void onScrollChanged(int x, int y, int oldX, int oldY);
}
