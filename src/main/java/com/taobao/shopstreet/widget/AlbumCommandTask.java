/*
 * Deletes the album shown by an AlbumDetailView from a worker thread. It builds a delete request
 * from the view's albumId and uid, sends it and blocks until the reply arrives, then posts the
 * ApiResult2 to the view's handler.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.DeleteAlbumConnectorHelper;

class AlbumCommandTask implements Runnable {
	final AlbumOptionsListener owner;

	AlbumCommandTask(AlbumOptionsListener owner) {
		this.owner=owner;
	}

	@Override
	public void run() {
		DeleteAlbumConnectorHelper helper = new DeleteAlbumConnectorHelper();
		helper.setAlbumId(owner.view.albumId);
		helper.setUserId(owner.view.uid);
		helper.setSidRequired(true);
		helper.setTokenRequired(true);
		ApiClient connector = new ApiClient(ShopStreetApp.instance, null, helper);
		ApiResult2 apiResult = (ApiResult2) connector.send(null);
		Message msg = owner.view.handler.obtainMessage();
		// The handler gets the delete result under what = -1; ItemDeleteTask posts its own delete
		// result under the same code.
		msg.what = -1;
		msg.obj = apiResult;
		owner.view.handler.sendMessage(msg);
	}
}
