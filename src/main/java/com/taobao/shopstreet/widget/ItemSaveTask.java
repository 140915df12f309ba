/*
 * Sends a comment on the item an ItemDetailView shows from a worker thread. It reads commentEdit's
 * text, adds the item, info-owner and info ids, sends the request with sid and token, and posts
 * the ApiResult2 to the handler under what = 13.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.CommentRequest;

class ItemSaveTask implements Runnable {
	final ItemDetailView view;
	ItemSaveTask(ItemDetailView view) {
		this.view=view;
	}
	@Override
	public void run() {
		CommentRequest connectorHelper = new CommentRequest();
		connectorHelper.setApp(2);
		// The text is trimmed, so spaces around it are not sent and input made only of spaces goes
		// out as an empty string.
		connectorHelper.setContent(view.commentEdit.getText()
				.toString().trim());
		connectorHelper.setItemId(Long
				.toString(view.itemInfo.itemId));
		connectorHelper
				.setInfoUserId(Long.toString(view.itemInfo.uid));
		connectorHelper
				.setInfoId(Long.toString(view.itemInfo.infoId));
		// 如果replyUserId大于0,说明是回复另一位用户
		if(view.replyUserId>0){
			// For example, replyUserId 123 gives type 2 with parent user "123"; 0 or a negative
			// value gives type 1 and no parent user.
			connectorHelper
					.setType(2);
			connectorHelper.setParentUserId(String.valueOf(view.replyUserId));
		}else{
			connectorHelper
					.setType(1);
		}
		connectorHelper.setSidRequired(true);
		connectorHelper.setTokenRequired(true);
		view.commentConnector = new ApiClient(
				ShopStreetApp.instance,
				null,
				connectorHelper);
		ApiResult2 apiResult =(ApiResult2) view.commentConnector
				.send(null);
		Message msg = view.handler.obtainMessage();
		msg.what = 13;
		msg.obj = apiResult;
		view.handler.sendMessage(msg);
	}
}
