/*
 * With a network, sends a GetCouponRequest needing session id and token through ApiClient and
 * stores the CouponResult in doubleTwelve.getPacketResult. It then signals the handler with 7 on
 * success or 8 otherwise; without a network it sends 0. The field is written before the message is
 * sent, so the handler can read it on arrival.
 */
package com.taobao.shopstreet;

import android.taobao.util.NetWork;

import com.taobao.shopstreet.connectorhelper.CouponResult;
import com.taobao.shopstreet.connectorhelper.GetCouponRequest;

class CheckStatusTask implements Runnable {
    final MyDoubleTwelve doubleTwelve;

    CheckStatusTask(MyDoubleTwelve doubleTwelve) {
        this.doubleTwelve = doubleTwelve;
    }

    @Override
    public void run() {
        if (NetWork.isNetworkAvailable(ShopStreetApp.instance)) {
            // Built with no request; setHelper supplies one before send, which needs it.
            ApiClient apiClient = new ApiClient(ShopStreetApp.instance, null, null);
            GetCouponRequest request = new GetCouponRequest();
            request.setSidRequired(true);
            request.setTokenRequired(true);
            apiClient.setHelper(request);
            doubleTwelve.getPacketResult = (CouponResult) apiClient.send(null);
            if (doubleTwelve.getPacketResult != null && doubleTwelve.getPacketResult.isSuccess()
                    ) {
                doubleTwelve.handler.sendEmptyMessage(7);
            } else {
                doubleTwelve.handler.sendEmptyMessage(8);
            }
        } else {
            doubleTwelve.handler.sendEmptyMessage(0);
        }
        // Re-enabled on every path, so the button is usable again after any outcome; the view is
        // the UI thread's.
        doubleTwelve.handler.post(new Runnable() {
            @Override
            public void run() {
                doubleTwelve.getRedPacketButton.setClickable(true);
            }
        });
    }
}
