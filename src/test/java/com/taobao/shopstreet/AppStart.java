/*
 * Helpers shared by the Robolectric tests: launching through the launcher, running the main looper
 * while background work finishes, putting a signed-in user into Prefs, and walking view trees for
 * texts, ids and pictures. launchScreen returns a controller that is already set up, so callers
 * can pause and resume the screen. signIn and signOut change static state that survives from one
 * test to the next, so a test that signs in must sign out before or after. The view walkers go
 * depth-first and skip every subtree that is not VISIBLE.
 */
package com.taobao.shopstreet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ServerRule;

/**
 * The start as the phone makes it, for the tests and the start command: Robolectric has created
 * ShopStreetApp; the launcher (SplashWindow) plays its fade and starts the main screen, which is
 * then opened with the intent it sent. The app's workers talk to the server on their own threads,
 * so waitFor runs the main looper until what they post back has arrived.
 */
public final class AppStart {
    private AppStart() {
    }

    /** Opens the launcher, lets its fade end and opens the screen it started. */
    public static ShopStreetActivity launch() {
        return launchScreen().get();
    }

    /** As launch, with the main screen's controller, to leave the screen and come back to it. */
    public static ActivityController<ShopStreetActivity> launchScreen() {
        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        // Runs what the main looper has scheduled within the next 1.5 s of its clock; the
        // launcher's fade must end inside that time for the checks below to pass.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Both are required: a started intent with a launcher still open, or a finishing launcher
        // that started nothing, means the start did not go through.
        if (next == null || !splash.isFinishing()) {
            throw new AssertionError("the launcher did not go on to the main screen");
        }
        // Builds the main screen from the launcher's own intent so that any extras it set reach
        // the screen; setup runs create, start and resume.
        return Robolectric.buildActivity(ShopStreetActivity.class, next).setup();
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline, because the workers run on real threads and this loop never moves
        // the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs only the tasks already due on the main looper, which delivers what the
            // workers posted back; it does not advance the clock, so delayed posts need idleFor,
            // as some tests do.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // A short real sleep lets the worker threads post before the next pass.
            Thread.sleep(20);
        }
    }

    /**
     * Signs the user in as the sign-in screen leaves the app: a session of the server's in the prefs
     * with the user's id and nick, and the flag the screens read.
     */
    public static void signIn(ServerRule server, long userId) {
        Prefs prefs = Prefs.getInstance();
        // Opens a fresh session on the server, so Prefs holds a sid the server accepts.
        prefs.putString("sid", server.data().signIn(userId).sid);
        prefs.putString("user_id", Long.toString(userId));
        prefs.putString("user_nick", server.data().user(userId).nick);
        ShopStreetApp.loggedIn = true;
    }

    /** Signed out again: Prefs and the login flag outlive a test's application (statics). */
    public static void signOut() {
        UserSession.clearLoginInfo();
        ShopStreetApp.loggedIn = false;
    }

    /**
     * The texts of the shown text views (buttons included) under view, in layout order; with
     * onScreen only those the window's bounds let the user see.
     */
    public static List<String> texts(View view, boolean onScreen) {
        List<String> texts = new ArrayList<String>();
        // An invisible or gone view ends the walk for its whole subtree. With onScreen set, so
        // does a view that lies entirely outside the window, for which getGlobalVisibleRect
        // returns false.
        if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return texts;
        }
        if (view instanceof TextView) {
            // Line breaks become spaces and the ends are trimmed, so a label set on several lines
            // compares as one string; empty texts are left out.
            String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), onScreen));
            }
        }
        return texts;
    }

    /** The shown views under view with the given id. */
    public static List<View> find(View view, int id) {
        List<View> found = new ArrayList<View>();
        // A hidden view and all of its children are never matched, even when the id fits.
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(find(((ViewGroup) view).getChildAt(i), id));
                }
            }
        }
        return found;
    }

    /** Whether every shown image view under view with the given id holds a picture. */
    public static boolean picturesShown(View view, int id) {
        for (View image : find(view, id)) {
            // The cast expects every match to be an ImageView, so a view of another kind with this
            // id throws ClassCastException; when nothing matches, the result is true.
            if (((ImageView) image).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** Draws the view into a bitmap and writes it as PNG (needs the native graphics mode). */
    public static void writePng(View view, File file) throws IOException {
        // Uses the laid-out size, so the view must already be measured and laid out; a width or
        // height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates any missing folders. The result is ignored, so a failure shows up as an
        // exception from the stream that opens next.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
