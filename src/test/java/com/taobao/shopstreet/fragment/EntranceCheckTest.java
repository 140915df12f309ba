/*
 * Walks the front page's 12.12 entrance through every branch of the check's answer, changing the
 * server's campaign flags between taps. The branches are: running while signed out, running while
 * signed in, not yet begun, begun without going into the user's own page, and ended. After each
 * tap the test waits until the app has either started a screen or shown a toast, then reads which
 * one it was. The login is cleared after the test because it lives in statics.
 */
package com.taobao.shopstreet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taobao.shopstreet.AppStart;
import com.taobao.shopstreet.DoubleTwelvePreview;
import com.taobao.shopstreet.LoginActivity;
import com.taobao.shopstreet.MyDoubleTwelve;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetActivity;
import com.taobao.shopstreet.ZhuTiActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;

/**
 * The front page's 12.12 entrance check from the app's start, for each answer the replacement
 * server gives (native graphics, as the other tests of the started app, for a sandbox of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntranceCheckTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void signOut() {
        AppStart.signOut();
    }

    /** Taps the entrance and waits until the check's answer has been handled: a screen opened or a notice shown. */
    private static void check(final ShopStreetActivity main, View entrance) throws Exception {
        // Old started intents are cleared so the wait below sees only what this tap starts.
        shadowOf(main).clearNextStartedActivities();
        // The toast count before the tap; only a higher count means this tap showed a notice.
        final int toasts = ShadowToast.shownToastCount();
        entrance.performClick();
        AppStart.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void theEntranceTakesEachBranchTheServerAnswers() throws Exception {
        final ShopStreetActivity main = AppStart.launch();
        AppStart.waitFor(() -> AppStart.texts(main.getWindow().getDecorView(), false).contains("我的双12"));
        View entrance = null;
        for (View icon : AppStart.find(main.getWindow().getDecorView(), R.id.icon_item_tv)) {
            if (((TextView) icon).getText().toString().equals("我的双12")) {
                // The click goes to the label's parent, the whole icon cell, and not to the label
                // itself.
                entrance = (View) icon.getParent();
            }
        }
        ShadowActivity shadow = shadowOf(main);

        // running, signed out: the sign-in screen, then my 12.12
        check(main, entrance);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login is asked for with request code 1212, and it is under that code that the OK
        // result below leads on to the user's own 12.12 page.
        assertEquals(1212, login.requestCode);
        AppStart.signIn(server, 1001);
        shadow.clearNextStartedActivities();
        // The sign-in is made before the result arrives, so the screen finds a logged-in user when
        // it goes on.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(MyDoubleTwelve.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // running, signed in: my 12.12 at once
        check(main, entrance);
        assertEquals(MyDoubleTwelve.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // open but not begun: the preview
        server.data().campaignStarted = false;
        check(main, entrance);
        assertEquals(DoubleTwelvePreview.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // begun, not into "mine": the topics, from the one the answer names
        server.data().campaignStarted = true;
        server.data().entranceIntoMy = false;
        check(main, entrance);
        Intent topics = shadow.getNextStartedActivity();
        assertEquals(ZhuTiActivity.class.getName(), topics.getComponent().getClassName());
        // The answer names the first topic as the one to open.
        assertEquals(1, topics.getIntExtra("defaultTopic", 0));
        assertEquals(5, topics.getParcelableArrayListExtra("topics").size()); // the server's five topics

        // ended: a notice and nothing opened
        server.data().campaignEnded = true;
        check(main, entrance);
        // No intent here means the tap started nothing, since check cleared the earlier ones.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("1212活动已结束！", ShadowToast.getTextOfLatestToast());
    }
}
