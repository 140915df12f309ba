/*
 * Keeps the item detail pager in step with the item loader. onPageSelected records the target
 * page, and once scrolling settles the loader cursor moves one step toward that page. buyItem is
 * then read from that page's widget, and loadItems runs when the pager is near an edge.
 */
package com.taobao.shopstreet;

import android.support.v4.view.ViewPager;

import com.taobao.shopstreet.widget.ItemWidget;

class ItemDetailFor1212PageListener implements ViewPager.OnPageChangeListener
{
	final ItemDetailActivityFor1212 activity;
	
	ItemDetailFor1212PageListener(ItemDetailActivityFor1212 activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// user has finished scrolling
		if(state == ViewPager.SCROLL_STATE_IDLE)
		{
			// A settle on the same page moves nothing, but the index is still copied below.
			if(activity.pageIndex > activity.currentPosition)
			{
				activity.loader.moveNext();
				activity.useFirstSource = true;
				activity.buyItem = ((ItemWidget)activity.widgets.get(activity.pageIndex)).getItemInfo();
				// Reads as pageIndex == 2, or pageIndex == 1 when there are only two widgets.
				if(activity.pageIndex == 2 || activity.pageIndex == 1 && activity.widgets.size() == 2)
					activity.loadItems();
			}
			else
			{
				if(activity.pageIndex < activity.currentPosition)
				{
					activity.loader.movePrevious();
					activity.itemsReady = false;
					activity.useFirstSource = false;
					activity.buyItem = ((ItemWidget)activity.widgets.get(activity.pageIndex)).getItemInfo();
					if(activity.pageIndex == 0 && activity.loader.peekPrevious() != null)
						activity.loadItems();
				}
			}
			
			activity.currentPosition = activity.pageIndex;
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		activity.pageIndex = pos;
	}
}
