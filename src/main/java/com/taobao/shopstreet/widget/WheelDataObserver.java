/*
 * Forwards adapter notifications to the WheelView: a change calls updateItems(false), an
 * invalidation updateItems(true).
 */
package com.taobao.shopstreet.widget;

import android.database.DataSetObserver;

class WheelDataObserver extends DataSetObserver
{
	final WheelView wheelView;

	WheelDataObserver(WheelView view) {
		this.wheelView = view;
	}

	public void onChanged() {
		this.wheelView.updateItems(false);
	}

	public void onInvalidated() {
		this.wheelView.updateItems(true);
	}
}
