/*
 * Panel listener: a does nothing, and b sets checkInRedPacketView's background to black at alpha
 * CC, 204 of 255.
 */
package com.taobao.shopstreet;

import android.graphics.Color;

import org.miscwidgets.widget.Panel;

class PanelBackgroundListener implements org.miscwidgets.widget.e {
    final MyDoubleTwelve doubleTwelve;

    PanelBackgroundListener(MyDoubleTwelve doubleTwelve) {
        this.doubleTwelve = doubleTwelve;
    }

    @Override
    public void a(Panel panel) {
    }

    @Override
    public void b(Panel panel) {
        doubleTwelve.checkInRedPacketView.setBackgroundColor(Color.parseColor("#CC000000"));
    }
}
