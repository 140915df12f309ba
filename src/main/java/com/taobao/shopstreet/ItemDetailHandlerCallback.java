/*
 * Maps handler message codes for the item detail screen: 0 and 2 show network and load-failure
 * toasts, and 1 starts the load thread. Code 3 starts it only when itemsLoaded is false, then sets
 * pagerReady.
 */
package com.taobao.shopstreet;

import android.os.Handler;
import android.os.Message;

import com.taobao.shopstreet.c.Toaster;

class ItemDetailHandlerCallback implements Handler.Callback
{
	final ItemDetailActivity activity;
	
	ItemDetailHandlerCallback(ItemDetailActivity activity) {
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
			activity.startLoadThread();
			break;
		case 2:
			Toaster.showToast(R.string.load_failed);
			break;
		case 3:
			if(!activity.itemsLoaded)
				activity.startLoadThread();
			activity.pagerReady = true;
			break;
		}
		// Returning false lets the Handler's own handleMessage run too.
		return false;
	}
}
