/*
 * Keeps two FIFO pools of detached item views for a WheelView, filled by recycleOutOfRange and
 * drained one view at a time by getScrapView and getTempView. A view whose position falls outside
 * the adapter on a non-cyclic wheel goes to the temp pool, any other to the scrap pool.
 */
package com.taobao.shopstreet.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler {
	private List scrapViews;
	private List tempViews;
	private WheelView wheelView;

	public ViewRecycler(WheelView wheel) {
		wheelView = wheel;
	}

	private View pollView(List views) {
		View view = null;
		if (views != null && views.size() > 0) {
			view = (View) views.get(0);
			views.remove(0);
		}
		return view;
	}

	private List appendView(View view, List views) {
		if (views == null) {
			views = new LinkedList();
		}

		views.add(view);
		return views;
	}

	private void recycleView(View view, int tag) {
		int count = wheelView.getViewAdapter().getCount();
		if ((tag < 0 || tag >= count) && !wheelView.isCyclic()) {
			tempViews = appendView(view, tempViews);
		} else {
			scrapViews = appendView(view, scrapViews);
		}
	}

	public int recycleOutOfRange(LinearLayout layout, int tag,
			PositionFilter filter) {
		int viewTag = tag;
		// tag is the position of child i, and a removal keeps i so the next child slides in. With
		// tag 3, four children and a filter accepting 4 and 5, child 3 goes from the front (result
		// 4), 4 and 5 stay, 6 goes; returns 4.
		for (int i = 0; i < layout.getChildCount();) {
			if (!filter.accept(tag)) {
				recycleView(layout.getChildAt(i), tag);
				layout.removeViewAt(i);
				if (i == 0) {
					viewTag++;
				}
			} else {
				i++;
			}
			tag++;

		}
		return viewTag;
	}

	public View getScrapView() {
		return pollView(scrapViews);
	}

	public View getTempView() {
		return pollView(tempViews);
	}

	public void clear() {
		if (scrapViews != null) {
			scrapViews.clear();
		}
		if (tempViews != null) {
			tempViews.clear();
		}
	}
}
