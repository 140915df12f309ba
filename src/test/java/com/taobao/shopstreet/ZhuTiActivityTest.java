/*
 * Opens the topic screen with the topics from a real entrance check. It then checks that a topic
 * load started for one tab, and still running when another tab is chosen, ends up under its own
 * tab and not under the tab on screen. The test makes the order of the two loads certain by
 * locking the server's data object, which keeps the server from answering.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.taobao.shopstreet.connectorhelper.CheckEntranceConnectorHelper;
import com.taobao.shopstreet.connectorhelper.CheckEntranceResult;
import com.taobao.shopstreet.widget.TagModuleView;
import com.taobao.shopstreet.widget.TopicGalleryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerRule;

/** The 12.12 topic screen with the topics of the entrance check, as the front page opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ZhuTiActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void eachTabShowsItsOwnTopicEvenWhenLeftWhileLoading() throws Exception {
        // The topics come from the server through the same request the front page sends.
        CheckEntranceResult entrance = (CheckEntranceResult) new ApiClient(ShopStreetApp.instance, null,
                new CheckEntranceConnectorHelper()).send(null);
        Intent open = new Intent(ShopStreetApp.instance, ZhuTiActivity.class);
        // opened on the closed fifth topic, so nothing loads before the taps below
        open.putExtra("defaultTopic", 5);
        open.putParcelableArrayListExtra("topics", entrance.topics);
        ZhuTiActivity zhuTi = Robolectric.buildActivity(ZhuTiActivity.class, open).setup().get();
        final ViewGroup content = (ViewGroup) ((PullToRefreshScrollView) zhuTi.findViewById(R.id.zhuti_scrollview))
                .getRefreshableView().getChildAt(0);
        assertEquals(View.VISIBLE, zhuTi.findViewById(R.id.zhuti_hint_image).getVisibility());

        // the second topic (one category) is left for the third (two) before either has arrived
        synchronized (server.data()) {
            // the server answers nothing while the test holds its data: once the second topic's load
            // waits there, it is under way for its own tab when the third is chosen
            zhuTi.findViewById(R.id.zhuti_tab_new).performClick();
            // A server thread blocked on the monitor this test holds shows the second topic's
            // request reached the server before the third tab is tapped.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(
                    t -> "replacement-server".equals(t.getName()) && t.getState() == Thread.State.BLOCKED));
            zhuTi.findViewById(R.id.zhuti_tab_special).performClick();
        }
        waitFor(() -> content.getChildCount() == 3);
        // Gives a late answer for the second topic time to arrive; idling the looper then runs it,
        // and the count must still be 3 if that answer went to its own tab.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof TagModuleView);
        assertTrue(content.getChildAt(2) instanceof TopicGalleryView);

        zhuTi.findViewById(R.id.zhuti_tab_new).performClick();
        // This is checked straight after the tap with no wait, so the second topic must already be
        // held from its earlier load, with nothing loading again.
        assertEquals(2, content.getChildCount());
        assertEquals(View.GONE, zhuTi.findViewById(R.id.zhuti_progressbar).getVisibility());
    }
}
