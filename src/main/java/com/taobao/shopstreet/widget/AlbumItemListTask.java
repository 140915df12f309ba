/*
 * Sends a follow or unfollow request for the user id in text from a worker thread, then passes the
 * ApiResult2 to the AlbumItemList's workHandler under what = 11.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.FollowActionRequest;

class AlbumItemListTask implements Runnable {
	final AlbumItemList list;
	final String text;
	AlbumItemListTask(AlbumItemList list, String text) {
		this.list=list;
		this.text=text;
	}

	@Override
	public void run() {
		FollowActionRequest request = new FollowActionRequest();
		request.setFollowUserId(text);
		// list.isFollowed is read when the task runs, not when it is created: true sends type 2
		// and false sends type 1.
		request.setType(list.isFollowed ? 2 : 1);
		request.setSidRequired(true);
		request.setTokenRequired(true);
		ApiClient connector = new ApiClient(ShopStreetApp.instance, null,
				request);
		ApiResult2 result = (ApiResult2) connector.send(null);
		Message msg = list.workHandler.obtainMessage();
		// ItemRequestTask posts its follow result to ItemDetailView under the same code, 11.
		msg.what = 11;
		msg.obj = result;
		list.workHandler.sendMessage(msg);
	}
}
