/*
 * On click, makes redPacketView's background fully transparent (alpha 00) and then calls a(false,
 * true) on redPacketPanel.
 */
package com.taobao.shopstreet;

import android.graphics.Color;
import android.view.View;

class SecondBackgroundClickListener implements View.OnClickListener {
    final MyDoubleTwelve doubleTwelve;

    SecondBackgroundClickListener(MyDoubleTwelve doubleTwelve) {
        this.doubleTwelve = doubleTwelve;
    }

    @Override
    public void onClick(View v) {
        doubleTwelve.redPacketView.setBackgroundColor(Color.parseColor("#00000000"));
        doubleTwelve.redPacketPanel.a(false, true);
    }
}
