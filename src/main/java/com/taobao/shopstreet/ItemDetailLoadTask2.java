/*
 * Fetches details for the activity's buyItem on the calling thread through the activity's shared
 * requester. It then posts the response to the activity's handler with what code 1212.
 */
package com.taobao.shopstreet;

import android.os.Message;

import com.taobao.shopstreet.connectorhelper.ItemDetailRequest2;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse2;

class ItemDetailLoadTask2 implements Runnable
{
	final ItemDetailActivityFor1212 activity;
	
	ItemDetailLoadTask2(ItemDetailActivityFor1212 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ItemDetailRequest2 request = new ItemDetailRequest2();
		request.setItemId(Long.toString(activity.buyItem.itemId));
		request.setSidRequired(true);
		request.setTokenRequired(true);
		activity.requester.setHelper(request);
		
		// The cast response is forwarded even when it is null.
		ItemDetailResponse2 response = (ItemDetailResponse2)activity.requester.send((byte[])null);
		Message msg = activity.handler.obtainMessage();
		msg.obj = response;
		msg.what = 1212;
		activity.handler.sendMessage(msg);
	}
}
