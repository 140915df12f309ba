/*
 * Forwards a click to the item browser as a tag selection for the item id fixed at construction.
 */
package com.taobao.shopstreet;

import android.view.View;

class ItemBrowserClickListener implements View.OnClickListener
{
	final ItemBrowser browser;
	final String itemId;
	
	ItemBrowserClickListener(ItemBrowser browser, String itemId) {
		this.browser = browser;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View v) {
		browser.selectTag(itemId);
	}
}
