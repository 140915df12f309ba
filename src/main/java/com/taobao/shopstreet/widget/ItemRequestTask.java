/*
 * Follows or unfollows the user given by value from a worker thread. It sends type 2 when
 * itemInfo.followed is true and type 1 otherwise, then posts the ApiResult2 to the
 * ItemDetailView's handler under what = 11.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.FollowActionRequest;

class ItemRequestTask implements Runnable {
	final ItemDetailView view;
	final String value;
	ItemRequestTask(ItemDetailView view, String value) {
		this.view=view;
		this.value=value;
	}

	@Override
	public void run() {
		FollowActionRequest follow = new FollowActionRequest();
		follow.setFollowUserId(value);
		follow.setType(view.itemInfo.followed? 2 : 1);
		follow.setSidRequired(true);
		follow.setTokenRequired(true);
		// This overwrites view.commentConnector, the shared field ItemLoadTask and ItemSaveTask
		// also set.
		view.commentConnector = new ApiClient(
				ShopStreetApp.instance,
				null,
				follow);
		ApiResult2 result =(ApiResult2) view.commentConnector.send(null);
		Message msg = view.handler.obtainMessage();
		msg.what = 11;
		msg.obj = result;
		view.handler.sendMessage(msg);
	}
}
