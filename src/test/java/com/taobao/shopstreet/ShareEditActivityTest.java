/*
 * Opens the detail screen of event 501 while signed in, taps share and then Sina in the dialog,
 * and builds ShareEditActivity from the intent the screen asked for. The sent text is checked
 * twice: as the share record the server stored, and as the success toast after the edit activity's
 * result is handed back to the detail screen.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.signIn;
import static com.taobao.shopstreet.AppStart.signOut;
import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** A running event shared to Sina from its screen's share dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ShareEditActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() {
        // Undoes signIn so later tests in the sandbox start signed out.
        signOut();
    }

    @Test
    public void theWordsGoToThePartnerSiteThroughTheServer() throws Exception {
        signIn(server, 1001);
        Intent intent = new Intent(ShopStreetApp.instance, ActivityDetailActivity.class);
        intent.putExtra("id", "501");
        ActivityDetailActivity event = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        // Waits until the header view can be found before the share button is tapped.
        waitFor(() -> event.findViewById(R.id.activity_header_name) != null);
        event.findViewById(R.id.activity_title_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_sina).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(event).getNextStartedActivityForResult();
        assertEquals(16, asked.requestCode);

        final ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, asked.intent).setup().get();
        ((EditText) edit.findViewById(R.id.share_edit_content)).setText("一起来参加");
        edit.findViewById(R.id.share_edit_send).performClick();
        // The send finishes in the background; the edit screen finishing marks its end.
        waitFor(edit::isFinishing);

        ShopData.Share share = server.data().shares.get(0);
        assertEquals(1001, share.userId);
        assertEquals(4, share.partner);
        assertEquals(4, share.type);
        // The "501" string extra ends up as the number 501 in the stored share.
        assertEquals(501, share.targetId);
        assertEquals("一起来参加", share.content);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Passes the edit result back to the detail screen by hand, which raises the toast.
        shadowOf(event).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
