/*
 * Runnable that builds a love request for the detail view's album, sends it through ApiClient and
 * posts the LoveActionResult to the view's handler as message 10, so the reply is handled on that
 * handler's thread rather than inside run.
 */
package com.taobao.shopstreet.widget;

import android.os.Message;

import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.LoveActionRequest;
import com.taobao.shopstreet.connectorhelper.LoveActionResult;

class LikeTask implements Runnable {
	final AlbumDetailView albumDetailView;
	
	LikeTask(AlbumDetailView albumDetailView){
		this.albumDetailView = albumDetailView;
	}

	@Override
	public void run() {
		LoveActionRequest request = new LoveActionRequest();
		request.setType(3);
		request.setUserId(this.albumDetailView.uid);
		request.setAlbumId(this.albumDetailView.albumId);
		// Asks for the opposite of the current state, so an album with isLoved true produces an
		// unlove request.
		request.setLove(!this.albumDetailView.isLoved);
		request.setSidRequired(true);
		request.setTokenRequired(true);
		ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, request);
		LoveActionResult result = (LoveActionResult) apiClient.send((byte[]) null);
		Message msg = this.albumDetailView.handler.obtainMessage();
		msg.what = 10;
		msg.obj = result;
		this.albumDetailView.handler.sendMessage(msg);
	}

}
