/*
 * Panel listener: a calls doubleTwelve.scheduleMessageShow, and b gives redPacketView a black
 * background at alpha CC, 204 of 255.
 */
package com.taobao.shopstreet;

import android.graphics.Color;

import org.miscwidgets.widget.Panel;

class PanelCloseListener implements org.miscwidgets.widget.e {
    final MyDoubleTwelve doubleTwelve;

    PanelCloseListener(MyDoubleTwelve doubleTwelve) {
        this.doubleTwelve = doubleTwelve;
    }

    @Override
    public void a(Panel panel) {
        doubleTwelve.scheduleMessageShow();
    }

    @Override
    public void b(Panel panel) {
        doubleTwelve.redPacketView.setBackgroundColor(Color.parseColor("#CC000000"));
    }
}
