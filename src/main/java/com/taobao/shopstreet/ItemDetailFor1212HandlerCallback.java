/*
 * Maps handler message codes for the item detail screen: 0 and 2 show network and load-failure
 * toasts, and 1 calls loadItems. Code 3 calls loadItems only when dataLoaded is false, then sets
 * itemsReady.
 */
package com.taobao.shopstreet;

import android.os.Handler;
import android.os.Message;

import com.taobao.shopstreet.c.Toaster;

class ItemDetailFor1212HandlerCallback implements Handler.Callback
{
	final ItemDetailActivityFor1212 activity;
	
	ItemDetailFor1212HandlerCallback(ItemDetailActivityFor1212 activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case 0:
			Toaster.showToast(R.string.networkerr);
			break;
		case 1:
			activity.loadItems();
			break;
		case 2:
			Toaster.showToast(R.string.load_failed);
			break;
		case 3:
			if(!activity.dataLoaded)
				activity.loadItems();
			activity.itemsReady = true;
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
