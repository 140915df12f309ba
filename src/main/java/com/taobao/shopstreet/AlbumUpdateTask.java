/*
 * Builds an AlbumCreateRequest that pairs the given query, used as the album id, with the
 * activity's itemId, fromItemId and fromUserId. It sends the request with session id and token
 * through ApiClient, then posts the ApiResult2 to the activity's handler as message 12.
 */
package com.taobao.shopstreet;

import android.os.Message;

import com.taobao.shopstreet.connectorhelper.AlbumCreateRequest;
import com.taobao.shopstreet.connectorhelper.ApiResult2;

class AlbumUpdateTask implements Runnable {
    final ChooseAlbumActivity activity;
    final String query;

    AlbumUpdateTask(ChooseAlbumActivity activity,  String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        AlbumCreateRequest request = new AlbumCreateRequest();
        request.setAlbumId(query);
        request.setDid(Long.toString(activity.itemId));
        request.setType(1);

        request.setFiid(Long.toString(activity.fromItemId));

        request.setFuid(Long.toString(activity.fromUserId));

        request.setSidRequired(true);
        request.setTokenRequired(true);
        // Blocks until done; a -1 or -2 error code may trigger one retry inside send.
        ApiResult2 result = new ApiClient(ShopStreetApp.instance, null, request).send(null);
        Message message = activity.handler.obtainMessage();
        message.what = 12;
        message.obj = result;
        activity.handler.sendMessage(message);
    }
}
