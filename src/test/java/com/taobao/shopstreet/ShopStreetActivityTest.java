/*
 * Starts the app through AppStart against the local server that ServerRule runs, then checks two
 * things on the main screen. The front page fills its banner pager and icon names from the
 * server's seed data, and a tap on the personal tab while signed out asks for the login screen.
 */
package com.taobao.shopstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ServerRule;

/**
 * The start as the phone makes it. Native graphics as in the start command; it also gives the
 * started app a sandbox of its own, so the statics it leaves (the statistics SDK's state, Prefs)
 * do not reach the tests of other areas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopStreetActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void startReachesTheFrontPageWithTheServersBanners() throws Exception {
        ShopStreetActivity main = AppStart.launch();
        final ViewPager banners = (ViewPager) main.findViewById(R.id.front_page_viewpager);
        // The adapter is set only once the server's answer has arrived, so the banner count below
        // is read after this wait.
        AppStart.waitFor(() -> banners.getAdapter() != null);

        // the seed's home page: 3 banners, 9 icons under their names
        assertEquals(3, banners.getAdapter().getCount());
        List<String> texts = AppStart.texts(main.getWindow().getDecorView(), false);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("女装", "连衣裙", "抱枕", "我的双12")));
    }

    @Test
    public void personalTabSignedOutOpensTheLoginScreen() throws Exception {
        ShopStreetActivity main = AppStart.launch();
        main.findViewById(R.id.main_tab_personal).performClick();

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes a missing "from" extra fail here instead of passing by accident.
        assertEquals(2, login.getIntExtra("from", 0));
    }
}
