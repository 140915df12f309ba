/*
 * Swaps the library's plain ScrollView for an ObservableScrollView, so code that calls
 * getRefreshableView, such as AlbumList, can cast it and set a scroll callback.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ObservableScrollView;

/**
 * Pull-to-refresh scroll view whose scroll view is an ObservableScrollView, which reports its scrolling.
 */
public class RefreshScrollView extends PullToRefreshScrollView {

	public RefreshScrollView(Context context) {
		super(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ObservableScrollView scrollView = new ObservableScrollView(context, attrs);
		// Gives the view the same id the library uses for its own scroll view.
		scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
		return scrollView;
	}
}
