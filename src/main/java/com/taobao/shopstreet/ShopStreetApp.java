/*
 * Holds process-wide state in static fields that are filled when the application starts: the
 * application instance passed to ApiClient calls, a login flag derived from the stored session id,
 * a shared image cache, and the screen width and density. It then starts the push service.
 */
package com.taobao.shopstreet;

import android.app.Application;

import com.taobao.shopstreet.c.UserSession;
import com.taobao.tao.imagepool.ImageCache;

public class ShopStreetApp extends Application {
    public static int screenWidth;
    public static float screenDensity;
    public static boolean loggedIn = false;
    public static Application instance;
    public static ImageCache imageCache;
    
    @Override
    public void onCreate() {
        super.onCreate();
        ShopStreetApp.instance = this;

        String sid = UserSession.getSid();

        // An empty or null session id leaves loggedIn at false; this method only ever sets it to
        // true.
        if (sid != null && sid.length() > 0)
            ShopStreetApp.loggedIn = true;

        if (imageCache == null) {
			imageCache = new ImageCache(this);
		}

        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenDensity = this.getResources().getDisplayMetrics().density;
        PushReceiver.start(this);
    }
    
}
