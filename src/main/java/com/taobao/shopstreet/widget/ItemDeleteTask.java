/*
 * Deletes an item's info entry from a worker thread. It sends a delete request with itemInfo's
 * infoId and uid as decimal strings, with sid and token required, then posts the ApiResult2 to the
 * ItemDetailView's handler under what = -1.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.DeleteInfoConnectorHelper;

class ItemDeleteTask implements Runnable {
	final ItemOptionsListener owner;

	ItemDeleteTask(ItemOptionsListener owner) {
		this.owner=owner;
	}

	@Override
	public void run() {
		DeleteInfoConnectorHelper helper = new DeleteInfoConnectorHelper();
		helper.setInfoId(Long.toString(owner.view.itemInfo.infoId));
		helper.setUserId(Long.toString(owner.view.itemInfo.uid));
		helper.setSidRequired(true);
		helper.setTokenRequired(true);
		ApiClient connector = new ApiClient(ShopStreetApp.instance,
				null, helper);
		ApiResult2 apiResult = (ApiResult2) connector.send(null);
		Message msg = owner.view.handler.obtainMessage();
		msg.what = -1;
		msg.obj = apiResult;
		owner.view.handler.sendMessage(msg);
	}
}
