/*
 * Drives each tab of the main screen against the server's seed data. This covers the front page's
 * keyword icons, the item tab with and without a chosen category, the album tab and its
 * categories, and the personal tab's counts, fan list and logout. Tests that need the screen to
 * leave and come back use the controller from AppStart.launchScreen. They change Prefs or the
 * login while the screen is stopped, and the screen must pick up the change on its way back.
 */
package com.taobao.shopstreet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taobao.shopstreet.AppStart;
import com.taobao.shopstreet.FollowsAndFansActivity;
import com.taobao.shopstreet.ItemCategoryActivity;
import com.taobao.shopstreet.ItemListActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetActivity;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.UserSession;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ServerRule;

/**
 * The main screen's tabs, each with what the replacement server's seed data gives it. Native
 * graphics as in the start command; it also gives the started app a sandbox of its own, so the
 * statics it leaves (the statistics SDK's state, Prefs) do not reach the tests of other areas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Prefs and the login flag outlive a test's application (statics): leave them signed out. */
    @After
    public void signOut() {
        AppStart.signOut();
        // The item tab reads the chosen category from this key; if it were left set, it would
        // narrow the next test's list.
        Prefs.getInstance().removeAndCommit("current_tag_id");
    }

    @Test
    public void keywordEntryOpensTheItemListWithItsKeyword() throws Exception {
        final ShopStreetActivity main = AppStart.launch();
        AppStart.waitFor(() -> AppStart.texts(main.getWindow().getDecorView(), false).contains("抱枕"));
        for (View icon : AppStart.find(main.getWindow().getDecorView(), R.id.icon_item_tv)) {
            if (((TextView) icon).getText().toString().equals("抱枕")) {
                ((View) icon.getParent()).performClick();
            }
        }

        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemListActivity.class.getName(), list.getComponent().getClassName());
        // Type 3 is the list kind for a keyword, carried together with the keyword itself.
        assertEquals(3, list.getIntExtra("type", 0));
        assertEquals("抱枕", list.getStringExtra("keyword"));
    }

    @Test
    public void itemTabShowsTheItemsOfTheFirstCategoryChosen() throws Exception {
        ActivityController<ShopStreetActivity> screen = AppStart.launchScreen();
        final ShopStreetActivity main = screen.get();
        main.findViewById(R.id.main_tab_item).performClick();
        final View window = main.getWindow().getDecorView();
        // no category chosen yet: every item
        AppStart.waitFor(() -> AppStart.find(window, R.id.item_image).size() > 2);

        main.findViewById(R.id.button_item_search_category).performClick();
        // The test only checks that the category screen is started; the Prefs write below takes
        // the place of that screen saving the choice.
        assertEquals(ItemCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the category screen stores the choice, then the user comes back to the tab
        screen.pause().stop();
        Prefs.getInstance().putString("current_tag_id", "101");
        screen.restart().start().resume().postResume();
        // sub-category 101 (dresses) holds two of the seed's items
        AppStart.waitFor(() -> AppStart.find(window, R.id.item_image).size() == 2);
    }

    @Test
    public void albumTabShowsRecommendedAlbumsThenCategories() throws Exception {
        final ShopStreetActivity main = AppStart.launch();
        main.findViewById(R.id.main_tab_album).performClick();
        AppStart.waitFor(() -> AppStart.texts(main.getWindow().getDecorView(), false).contains("春天的碎花"));
        // Both recommended albums are on the page once the first one has arrived.
        assertTrue(AppStart.texts(main.getWindow().getDecorView(), false).contains("温馨小窝"));

        main.findViewById(R.id.button_album_category).performClick();
        // The category button switches the page to the album categories, and all four must show.
        AppStart.waitFor(() -> AppStart.texts(main.getWindow().getDecorView(), false)
                .containsAll(Arrays.asList("穿搭", "家居", "复古", "美食")));
    }

    /** Opens the personal tab signed in as lily, as the login screen leaves the app. */
    private ShopStreetActivity openPersonalTabAsLily() throws Exception {
        // The sign-in comes before the launch, so the app starts already signed in.
        AppStart.signIn(server, 1001);
        final ShopStreetActivity main = AppStart.launch();
        main.findViewById(R.id.main_tab_personal).performClick();

        // lily follows tom and the feedback account
        AppStart.waitFor(() -> main.findViewById(R.id.message_center_gz_num) != null
                && ((TextView) main.findViewById(R.id.message_center_gz_num)).getText().toString().startsWith("2"));
        return main;
    }

    @Test
    public void personalTabShowsTheSignedInUsersCountsAndLinks() throws Exception {
        ShopStreetActivity main = openPersonalTabAsLily();

        // tom, mia and ken follow her
        TextView fans = (TextView) main.findViewById(R.id.message_center_follow_num);
        assertTrue(fans.getText().toString().startsWith("3"));

        fans.performClick();
        Intent fansList = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowsAndFansActivity.class.getName(), fansList.getComponent().getClassName());
        // The fan extra tells the shared list screen to show fans and not follows.
        assertTrue(fansList.getBooleanExtra("fan", false));
    }

    @Test
    public void logoutLeavesForTheFrontPageSignedOut() throws Exception {
        ShopStreetActivity main = openPersonalTabAsLily();
        main.findViewById(R.id.personal_button_logout).performClick();
        AppStart.waitFor(() -> true);

        // Logout must clear both the app's flag and the stored sid.
        assertFalse(ShopStreetApp.loggedIn);
        assertNull(UserSession.getSid());
        assertEquals(main.getString(R.string.login), ((TextView) main.findViewById(R.id.front_login_button)).getText());
        // The personal tab's counts are gone from the view tree, not just hidden.
        assertNull(main.findViewById(R.id.message_center_gz_num));
    }

    @Test
    public void signedOutWhileAwayComesBackToTheFrontPage() throws Exception {
        AppStart.signIn(server, 1001);
        ActivityController<ShopStreetActivity> screen = AppStart.launchScreen();
        final ShopStreetActivity main = screen.get();
        main.findViewById(R.id.main_tab_personal).performClick();
        AppStart.waitFor(() -> main.findViewById(R.id.message_center_gz_num) != null);
        // signed out on another screen (the settings' exit), then back to the main screen
        screen.pause().stop();
        // The sign-out happens while the screen is stopped, so the screen can notice it only on
        // restart.
        AppStart.signOut();
        screen.restart().start().resume().postResume();
        AppStart.waitFor(() -> true);

        assertNull(main.findViewById(R.id.message_center_gz_num));
        // On return, the front page shows with its login button.
        assertTrue(main.findViewById(R.id.front_login_button).isShown());
    }
}
