/*
 * Shows an edge toast when a swipe ends at either end of the pager. A rightward swipe on the first
 * page with no earlier item shows one toast, and a leftward swipe on the last page shows another
 * once itemsReady is set.
 */
package com.taobao.shopstreet;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.shopstreet.c.Toaster;

class ItemDetailFor1212TouchListener implements View.OnTouchListener
{
	final ItemDetailActivityFor1212 activity;
	private float startX;
	
	ItemDetailFor1212TouchListener(ItemDetailActivityFor1212 activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Zero marks that the down event recorded no start point, and is reset after each up
			// event.
			if(startX == 0)
				startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// The sign of lift X minus down X gives the direction: a down at 100 and a lift at 160
			// give 60, which is a rightward swipe.
			if(activity.pageIndex == 0 && activity.loader.peekPrevious() == null && event.getX() - startX > 0)
				Toaster.showToast(R.string.nothing_in_front);
			else if(activity.pageIndex == activity.widgets.size() - 1 && event.getX() - startX < 0)
			{
				if(activity.itemsReady)
					Toaster.showToast(R.string.no_more_items);
			}
			startX = 0;
			break;
		}
		
		// Returning false leaves the touch for the pager.
		return false;
	}
}
