/*
 * Keeps the item detail pager in step with the item loader. onPageSelected records the target page
 * in pendingOffset, and once scrolling settles the loader cursor moves one step toward it.
 * currentItem and the title are then taken from that page's view, and startLoadThread runs when
 * the pager is near an edge.
 */
package com.taobao.shopstreet;

import android.support.v4.view.ViewPager;

import com.taobao.shopstreet.widget.ItemDetailView;

class ItemDetailPageListener implements ViewPager.OnPageChangeListener
{
	final ItemDetailActivity activity;
	
	ItemDetailPageListener(ItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// user has finished scrolling
		if(state == ViewPager.SCROLL_STATE_IDLE)
		{
			// A settle on the same page moves nothing, but currentIndex is still updated below.
			if(activity.pendingOffset > activity.currentIndex)
			{
				activity.loader.moveNext();
				activity.useNextItem = true;
				activity.currentItem = ((ItemDetailView)activity.pageViews.get(activity.pendingOffset)).getmItemDetailInfo();
				activity.titleView.setText(activity.currentItem.title);
				// Reads as pendingOffset == 2, or pendingOffset == 1 when there are only two
				// views.
				if(activity.pendingOffset == 2 || activity.pendingOffset == 1 && activity.pageViews.size() == 2)
					activity.startLoadThread();
			}
			else
			{
				if(activity.pendingOffset < activity.currentIndex)
				{
					activity.loader.movePrevious();
					activity.pagerReady = false;
					activity.useNextItem = false;
					activity.currentItem = ((ItemDetailView)activity.pageViews.get(activity.pendingOffset)).getmItemDetailInfo();
					activity.titleView.setText(activity.currentItem.title);
					// Only a step back onto page 0 with an earlier item in the loader starts a
					// load.
					if(activity.pendingOffset == 0 && activity.loader.peekPrevious() != null)
						activity.startLoadThread();
				}
			}
			
			activity.currentIndex = activity.pendingOffset;
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		activity.pendingOffset = pos;
	}
}
