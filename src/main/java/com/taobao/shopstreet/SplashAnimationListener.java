/*
 * When the splash animation ends, starts ShopStreetActivity and closes the SplashWindow; start and
 * repeat events are ignored.
 */
package com.taobao.shopstreet;

import android.content.Intent;
import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener {
    final SplashWindow splashWindow;

    SplashAnimationListener(SplashWindow splashWindow) {
        this.splashWindow = splashWindow;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intent mainIntent = new Intent(splashWindow, ShopStreetActivity.class);
        splashWindow.startActivity(mainIntent);
        // Finishing after the start removes the splash from the back stack, so Back never returns
        // to it.
        splashWindow.finish();
    }
}
