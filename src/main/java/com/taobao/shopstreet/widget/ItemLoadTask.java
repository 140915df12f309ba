/*
 * Sends a love or unlove request for the item an ItemDetailView shows, using its infoId, uid and
 * itemId as strings. It runs on a worker thread and posts the LoveActionResult to the view's
 * handler under what = 10.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.LoveActionRequest;
import com.taobao.shopstreet.connectorhelper.LoveActionResult;

class ItemLoadTask implements Runnable {
	final ItemDetailView view;

	ItemLoadTask(ItemDetailView view) {
		this.view=view;
	}

	@Override
	public void run() {

		// The client replaces view.commentConnector, a field ItemRequestTask and ItemSaveTask also
		// overwrite, and gets its helper later through setHelper.
		view.commentConnector = new ApiClient(
				ShopStreetApp.instance,
				null,
				null);

		LoveActionRequest helper = new LoveActionRequest();
		helper.setDataId(Long.toString(view.itemInfo.infoId));
		helper.setType(1);
		helper.setUserId(Long.toString(view.itemInfo.uid));
		helper.setItemId(Long.toString(view.itemInfo.itemId));
		// toggle the current love state
		helper.setLove(!view.itemInfo.loved);
		helper.setSidRequired(true);
		helper.setTokenRequired(true);

		view.commentConnector
				.setHelper(helper);
		LoveActionResult result = (LoveActionResult) view.commentConnector.send(null);

		Message msg = view.handler.obtainMessage();
		msg.what = 10;
		msg.obj = result;
		view.handler.sendMessage(msg);
	}
}
