/*
 * Runnable that sends the text in the detail view's comment box as a comment on its album, as a
 * top-level comment or a reply, and posts the ApiResult2 to the view's handler as message 13.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.CommentRequest;

class SendCommentTask implements Runnable {
	
	final AlbumDetailView albumDetailView;
	
	SendCommentTask(AlbumDetailView albumDetailView){
		this.albumDetailView = albumDetailView;
	}

	@Override
	public void run() {
		
		CommentRequest commentRequest = new CommentRequest();
		commentRequest.setApp(1);
		// The text is read and trimmed when run executes, not when the task is created.
		commentRequest.setContent(this.albumDetailView.commentEdit.getText().toString().trim());
		commentRequest.setAlbumId(this.albumDetailView.albumId);
		commentRequest.setAlbumUserId(this.albumDetailView.uid);
		// A positive replyToId makes a type 2 reply carrying that id as a decimal string (42 gives
		// "42"); zero or less gives a type 1 comment.
		if(this.albumDetailView.replyToId > 0){
			commentRequest.setType(2);
			commentRequest.setParentUserId(Long.toString(this.albumDetailView.replyToId));
		}else{
			commentRequest.setType(1);
		}
		commentRequest.setSidRequired(true);
		commentRequest.setTokenRequired(true);
		ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, commentRequest);
		ApiResult2 result = (ApiResult2) apiClient.send((byte[]) null);
		Message msg = this.albumDetailView.handler.obtainMessage();
		msg.what = 13;
		msg.obj = result;
		this.albumDetailView.handler.sendMessage(msg);
	}

}
