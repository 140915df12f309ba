/*
 * Feeds WXEntryActivity intents built by WeChatStandIn and checks which screen it starts, with
 * which extras, and that it finishes every time. Shared messages carry an extInfo string of
 * key=value pairs. Judging by the extras checked, the entry activity routes on those keys to the
 * item, album or event screen. A response intent ends in a success toast instead of a new screen.
 */
package com.taobao.shopstreet.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taobao.shopstreet.ActivityDetailActivity;
import com.taobao.shopstreet.AlbumItemListActivity;
import com.taobao.shopstreet.ItemDetailV2Activity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetActivity;
import com.taobao.shopstreet.ShopStreetApp;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WeChatStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What WeChat sends to the app's entry activity, played by the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /** The screen WeChat's request opens; the entry activity is done with it. */
    private static Intent opened(Intent fromWeChat) {
        // Only create is run, so the checks show that the intent is handled and the activity
        // finishes within onCreate.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get();
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    /**
     * Wraps extInfo in an app-extend object inside a media message, which becomes the request
     * intent.
     */
    private static Intent shared(String extInfo) {
        WXMediaMessage message = new WXMediaMessage();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = extInfo;
        message.mediaObject = ext;
        return WeChatStandIn.requestIntent(ShopStreetApp.instance, 4, message);
    }

    @Test
    public void weChatOpensTheAppASharedItemAlbumOrEventAndReportsASend() {
        // A request with no message opens the main screen.
        assertEquals(ShopStreetActivity.class.getName(),
                opened(WeChatStandIn.requestIntent(ShopStreetApp.instance, 3, null)).getComponent().getClassName());

        Intent item = opened(shared("infoId=17652005&userId=1002&shareType=1"));
        assertEquals(ItemDetailV2Activity.class.getName(), item.getComponent().getClassName());
        // getIntExtra defaults to 0 and getBooleanExtra to true here, so the values 1 and false
        // prove that the extras were actually set.
        assertEquals(1, item.getIntExtra("mode", 0));
        // infoId and userId arrive as the string extras iid and uid.
        assertEquals("17652005", item.getStringExtra("iid"));
        assertEquals("1002", item.getStringExtra("uid"));
        assertFalse(item.getBooleanExtra("isAssemble", true));

        Intent album = opened(shared("albumId=3002&userId=1002&shareType=3"));
        assertEquals(AlbumItemListActivity.class.getName(), album.getComponent().getClassName());
        // The album's ids are passed on as long extras, unlike the item's string extras.
        assertEquals(3002L, album.getLongExtra("albumId", 0));
        assertEquals(1002L, album.getLongExtra("userId", 0));

        // A shared event carries no userId. Its activityId becomes the string extra id.
        Intent event = opened(shared("activityId=502&shareType=4"));
        assertEquals(ActivityDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("502", event.getStringExtra("id"));

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WeChatStandIn.responseIntent(ShopStreetApp.instance, 0)).create().get();
        assertTrue(entry.isFinishing());
        // A response with code 0 is reported as a successful share.
        assertEquals(entry.getString(R.string.wx_share_success), ShadowToast.getTextOfLatestToast());
    }
}
