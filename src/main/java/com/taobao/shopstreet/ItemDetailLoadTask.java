/*
 * Requests details for the activity's itemDetail.itemId with an ItemDetailRequest2 needing session
 * id and token, then posts the ItemDetailResponse2 to uiHandler as message 1212.
 */
package com.taobao.shopstreet;

import android.os.Message;

import com.taobao.shopstreet.connectorhelper.ItemDetailRequest2;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse2;

class ItemDetailLoadTask implements Runnable {
    final SingleItemActivityFor1212 activity;

    ItemDetailLoadTask(SingleItemActivityFor1212 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ItemDetailRequest2 request = new ItemDetailRequest2();
        // itemDetail must be non-null when this runs.
        request.setItemId(Long.toString(activity.itemDetail.itemId));
        request.setSidRequired(true);
        request.setTokenRequired(true);
        ItemDetailResponse2 response = (ItemDetailResponse2) new ApiClient(ShopStreetApp.instance, null,
                request).send(null);
        Message message = activity.uiHandler.obtainMessage();
        // The response may be a failed one after any retry, so the receiver has to check it.
        message.obj = response;
        message.what = 1212;
        activity.uiHandler.sendMessage(message);
    }
}
