/*
 * With a network, sends a QueryStatusRequest through ApiClient, stores the CheckInResult in
 * doubleTwelve.checkInResult and re-enables the check-in button. It then signals the handler with
 * 4 on success, 5 on failure or 11 when no result came back. Without a network it only re-enables
 * the button and sends no message.
 */
package com.taobao.shopstreet;

import android.taobao.util.NetWork;

import com.taobao.shopstreet.connectorhelper.CheckInResult;
import com.taobao.shopstreet.connectorhelper.QueryStatusRequest;

class QueryStatusTask implements Runnable {
    final MyDoubleTwelve doubleTwelve;

    QueryStatusTask(MyDoubleTwelve doubleTwelve) {
        this.doubleTwelve = doubleTwelve;
    }

    @Override
    public void run() {
        if (NetWork.isNetworkAvailable(ShopStreetApp.instance)) {
            ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, null);
            QueryStatusRequest request = new QueryStatusRequest();
            request.setSidRequired(true);
            apiClient.setHelper(request);
            doubleTwelve.checkInResult = (CheckInResult) apiClient.send(null);
            enableButton();
            if (doubleTwelve.checkInResult != null && doubleTwelve.checkInResult.isSuccess()) {
                doubleTwelve.handler.sendEmptyMessage(4);
            } else if (doubleTwelve.checkInResult != null && !doubleTwelve.checkInResult.isSuccess()) {
                doubleTwelve.handler.sendEmptyMessage(5);
            } else {
                // Reached only when send returned null.
                doubleTwelve.handler.sendEmptyMessage(11);
            }
        } else {
            enableButton();
        }
    }

    /** Re-enables the button on the UI thread, ahead of the result message (a success disables it again). */
    private void enableButton() {
        // post runs the change on the handler's thread, where the view is touched.
        doubleTwelve.handler.post(new Runnable() {
            @Override
            public void run() {
                doubleTwelve.checkInButton.setClickable(true);
            }
        });
    }
}
