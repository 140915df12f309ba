/*
 * Callback whose a(int) logs the received value at info level under the tag onFinish.
 */
package com.taobao.shopstreet;

import android.util.Log;

class StatisticFinishListener implements com.taobao.statistic.w {
    final ShopStreetActivity shopStreetActivity;

    StatisticFinishListener(ShopStreetActivity shopStreetActivity) {
        this.shopStreetActivity = shopStreetActivity;
    }

    @Override
    public void a(int percentage) {
        Log.i("onFinish", "" + percentage);
    }
}
