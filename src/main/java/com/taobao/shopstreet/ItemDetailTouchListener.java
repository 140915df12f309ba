package com.taobao.shopstreet;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.shopstreet.c.Toaster;

/**
 * Shows a toast when the user swipes past either end of the item pager; returns false so the pager
 * still receives every event.
 */
class ItemDetailTouchListener implements View.OnTouchListener
{
	final ItemDetailActivity activity;
	private float startX;
	
	ItemDetailTouchListener(ItemDetailActivity activity) {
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
			// Zero means no start point was recorded; the first move event records the swipe start
			// when the down event did not.
			if(startX == 0)
				startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A rightward swipe on the first page with nothing cached before it means there is no
			// earlier item.
			if(activity.pendingOffset == 0 && activity.loader.peekPrevious() == null && event.getX() - startX > 0)
				Toaster.showToast(R.string.nothing_in_front);
			else if(activity.pendingOffset == activity.pageViews.size() - 1 && event.getX() - startX < 0)
			{
				// At the last page, only warn once loading has settled, so a swipe during loading
				// does not falsely report the end.
				if(activity.pagerReady)
					Toaster.showToast(R.string.no_more_items);
			}
			// Reset so that the next gesture records a fresh start point.
			startX = 0;
			break;
		}
		
		return false;
	}
}
