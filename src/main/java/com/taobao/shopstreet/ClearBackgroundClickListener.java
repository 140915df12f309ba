/*
 * On click, clears checkInRedPacketView's background to fully transparent (alpha 00) and then
 * calls a(false, true) on redPacketPanel.
 */
package com.taobao.shopstreet;

import android.graphics.Color;
import android.view.View;

class ClearBackgroundClickListener implements View.OnClickListener {
    final MyDoubleTwelve doubleTwelve;

    ClearBackgroundClickListener(MyDoubleTwelve doubleTwelve) {
        this.doubleTwelve = doubleTwelve;
    }

    @Override
    public void onClick(View v) {
        doubleTwelve.checkInRedPacketView.setBackgroundColor(Color.parseColor("#00000000"));
        doubleTwelve.redPacketPanel.a(false, true);
    }
}
