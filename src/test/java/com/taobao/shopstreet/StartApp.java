package com.taobao.shopstreet;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ServerRule;

/**
 * The start command (not a test: its name is outside surefire's default includes, so `mvn test`
 * leaves it out). It starts the replacement server, points the proxy setting at it and starts the
 * app under Robolectric as the phone does: ShopStreetApp, the launcher and the main screen it goes
 * on to. Then it prints the texts the first screen shows and writes a picture of the window to
 * target/start.png.
 *
 *     mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        ShopStreetActivity main = AppStart.launch();
        final View window = main.getWindow().getDecorView();
        final ViewPager banners = (ViewPager) main.findViewById(R.id.front_page_viewpager);
        AppStart.waitFor(() -> banners.getAdapter() != null
                && AppStart.picturesShown(window, R.id.banner_item_iv)
                && AppStart.picturesShown(window, R.id.icon_item_iv));
        System.out.println("Replacement server on port " + server.server().port() + " (http.proxyHost/http.proxyPort)");
        System.out.println("Front page: " + banners.getAdapter().getCount() + " banners, "
                + AppStart.find(window, R.id.icon_item_iv).size() + " icons; texts on the screen:");
        for (String text : AppStart.texts(window, true)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        AppStart.writePng(window, png);
        System.out.println("Window picture: " + png.getAbsolutePath());
    }
}
