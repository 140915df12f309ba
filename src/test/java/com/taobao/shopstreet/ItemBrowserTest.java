/*
 * Follows a 12.12 tag, while signed out, from the item browser to an item card and on to its buy
 * page, against the test server. The browser is opened for tag 9102, and the test waits until two
 * item pictures are laid out. It then checks the title and the highlighted tag in the bar and
 * clicks the first picture. The intent that click starts builds the card, whose buy button must
 * start BuyActivity with a URL carrying the item id and the app's ttid.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.shopstreet.c.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ServerRule;

/** A 12.12 tag's items as My 12.12 opens them (a top tag), on to the item card and its buy page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ItemBrowserTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The item pictures of the list, in the order they were laid out. */
    private static void items(View view, List<View> found) {
        // A view tagged with tag_page counts as one item picture, and its children are not
        // searched.
        if (view.getTag(R.id.tag_page) != null) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                items(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void aTagsItemsOpenTheItemCardWhoseBuyButtonOpensTheBuyPage() throws Exception {
        UserSession.clearLoginInfo();
        Intent open = new Intent(ShopStreetApp.instance, ItemBrowser.class);
        open.putExtra("tagId", 9102L);
        final ItemBrowser browser = Robolectric.buildActivity(ItemBrowser.class, open).setup().get();
        final ViewGroup tagBar = (ViewGroup) browser.findViewById(R.id.view_content_tag_list);
        final List<View> pictures = new ArrayList<View>();
        waitFor(() -> {
            pictures.clear();
            items(browser.findViewById(R.id.pull_to_refresh_item_list), pictures);
            // The list is gathered again on every pass, since layout can replace views; the wait
            // ends only at exactly two.
            return pictures.size() == 2;
        });
        assertEquals("冬装", ((TextView) browser.findViewById(R.id.text_title_item_browser)).getText().toString());
        assertEquals(7, tagBar.getChildCount());
        // The tag at index 1 must be the selected one: its text turns white once highlighted, and
        // the card's title must begin with it.
        TextView selected = (TextView) tagBar.getChildAt(1);
        // highlighted once the bar is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(Color.WHITE, selected.getCurrentTextColor());

        pictures.get(0).performClick();
        Intent detail = shadowOf(browser).getNextStartedActivity();
        assertEquals(ItemDetailActivityFor1212.class.getName(), detail.getComponent().getClassName());
        final ItemDetailActivityFor1212 card = Robolectric.buildActivity(ItemDetailActivityFor1212.class, detail).setup().get();
        // The title view exists only after the card has inflated its item widget.
        waitFor(() -> card.findViewById(R.id.item_widget_title) != null);
        TextView title = (TextView) card.findViewById(R.id.item_widget_title);
        assertTrue(title.getText().toString().startsWith(selected.getText().toString()));

        card.findViewById(R.id.detail_for1212_buy).performClick();
        Intent buy = shadowOf(card).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        String url = buy.getStringExtra("URL");
        // The message argument puts the URL into the failure report.
        assertTrue(url, url.startsWith("http://m.shop.example/item.htm?id=" + card.buyItem.itemId));
        assertTrue(url, url.endsWith("ttid=" + browser.getString(R.string.appTtid)));
    }
}
