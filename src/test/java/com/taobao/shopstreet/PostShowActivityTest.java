/*
 * Exercises the show composer against the server rule while signed in as user 1001. Photos arrive
 * the way a camera app returns them: a PNG written to external storage and a result with no data.
 * The post is then checked in the server's records. The second test follows the share icon's
 * Renren dialog into BindPartnerActivity, fetches the bind page, follows its first link, and
 * returns the bind activity's result to the composer.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.signIn;
import static com.taobao.shopstreet.AppStart.signOut;
import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.taobao.shopstreet.util.ShareUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ServerRule;
import stubs.server.ShopData;

/** The show composer, as its manifest entry opens it, signed in as lily. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class PostShowActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private PostShowActivity activity;

    @Before
    public void open() {
        // takePhoto writes under the external storage directory, so storage is reported mounted
        // before anything runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn(server, 1001);
        activity = Robolectric.buildActivity(PostShowActivity.class,
                new Intent(ShopStreetApp.instance, PostShowActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        // Signs lily out again so later tests in the same sandbox start without her session.
        signOut();
    }

    /** The camera app's answer to request 0-2: the photo written to the file the app named, no data. */
    private void takePhoto(int requestCode, int colour) throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        File file = new File(Environment.getExternalStorageDirectory(), "loveStreetTemp/photo.tmp");
        // The temp directory may not exist yet in a fresh sandbox.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    @Test
    public void aPostWithTwoPhotosIsUploadedAndListed() throws Exception {
        // Both photos pass through the same temp file, so each must be read during its own result
        // call before the next one overwrites it; red and blue keep the two images distinct.
        takePhoto(0, Color.RED);
        takePhoto(1, Color.BLUE);
        ((EditText) activity.findViewById(R.id.post_show_edittext)).setText("新买的围巾");
        activity.findViewById(R.id.button_send_post_show).performClick();
        waitFor(activity::isFinishing);

        // The newest show is the last entry in infos.
        ShopData.Info show = server.data().infos.get(server.data().infos.size() - 1);
        assertEquals(1001, show.uid);
        assertEquals("新买的围巾", show.desc);
        assertEquals(2, show.pictures.size());
        assertEquals(2, server.data().uploads.size());
        // A successful send leaves no draft on the server.
        assertTrue(server.data().showDrafts.isEmpty());
    }

    @Test
    public void theBindCodeIsHandedToTheServer() throws Exception {
        // An alert dialog is already up after setup; it is dismissed before the share icon is
        // tapped.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.findViewById(R.id.imageview_rr_share).performClick();
        waitFor(() -> "人人网".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, asked.requestCode);

        BindPartnerActivity bind = Robolectric.buildActivity(BindPartnerActivity.class, asked.intent).setup().get();
        WebView page = (WebView) bind.findViewById(R.id.bind_partner_webview);
        assertEquals(ShareUrls.renrenBindUrl(), shadowOf(page).getLastLoadedUrl());
        String html;
        try (InputStream in = new URL(ShareUrls.renrenBindUrl()).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher approve = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(approve.find());
        // The bind activity reacts to the link's URL being reported as a page start, and then
        // finishes on its own.
        shadowOf(page).getWebViewClient().onPageStarted(page, approve.group(1), null);
        waitFor(bind::isFinishing);

        assertTrue(server.data().partnerBindings.get(1001L).contains(3));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Hands the bind result back to the composer as if the bind activity had returned, which
        // raises the success toast.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
    }
}
