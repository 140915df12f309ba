package com.handmark.pulltorefresh.library;

/**
 * The app's scroll callback of a_2 (not part of the pull-to-refresh library): told the new and
 * the old scroll position after each scroll.
 */
public interface b {
	void a(int x, int y, int oldX, int oldY);
}
