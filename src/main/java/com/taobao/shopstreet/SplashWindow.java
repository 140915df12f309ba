/*
 * Splash screen: onCreate sets the splash layout, then fades the splash image in from 10% to full
 * opacity over one second, with a SplashAnimationListener given this activity receiving the
 * animation events.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * This class create for splash window
 */
public class SplashWindow extends Activity {
     
    /**
     * playFadeIn would to start the animation.
     */
    private void playFadeIn() {
    	Log.i("enterApp", "enterApp");
    	ImageView splashWindow = (ImageView) findViewById(R.id.splash_window);
    	AlphaAnimation aniFadeIn = new AlphaAnimation(0.1f, 1.0f);
    	aniFadeIn.setDuration(1000);    	
    	aniFadeIn.setAnimationListener(new SplashAnimationListener(this));
    	
    	splashWindow.startAnimation(aniFadeIn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init view
        setContentView(R.layout.splash_window);
        // Must follow setContentView, since playFadeIn looks up R.id.splash_window in that layout.
        playFadeIn();
    }
}
