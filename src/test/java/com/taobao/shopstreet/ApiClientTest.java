/*
 * Checks how ApiClient recovers from a session the server no longer accepts.
 * sendLoveWithAnExpiredSession stores in Prefs a login token the server maps to user 1001, along
 * with an expired sid and token, and sends a love request needing both, always from a worker
 * thread while the test thread keeps the main looper running. The first test checks the answer and
 * that UserSession and ShopTokenManager now hold the new session's sid and token; the second holds
 * the lock on the worker's Thread object while the main looper runs.
 */
package com.taobao.shopstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.ShopTokenManager;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.LoveActionRequest;
import com.taobao.shopstreet.connectorhelper.LoveActionResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ServerRule;

/** ApiClient's retry after the server's -2 (no session): auto-login with the stored login token, a new token, the request again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class ApiClientTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void anExpiredSessionIsRenewedByAutoLoginAndTheRequestSentAgain() throws Exception {
        // ApiClient waits for the auto-login, whose answer comes on the main thread: send from a worker.
        AtomicReference<LoveActionResult> result = new AtomicReference<LoveActionResult>();
        // The send blocks the worker until the auto-login answer, so it can't run on the test
        // thread, which must keep the main looper going through waitFor.
        new Thread(() -> result.set(sendLoveWithAnExpiredSession())).start();
        AppStart.waitFor(() -> result.get() != null);

        assertTrue(result.get().isSuccess());
        // The retried love comes back with a count of 1.
        assertEquals(1, result.get().count);
        String sid = UserSession.getSid();
        // A new sid shows a fresh session was made; the server's sessions map ties it to user 1001
        // and the token ShopTokenManager holds.
        assertNotEquals("sid-expired", sid);
        assertEquals(1001, server.data().sessions.get(sid).userId);
        assertEquals(server.data().sessions.get(sid).token, ShopTokenManager.getToken());
    }

    @Test
    public void anAutoLoginAnsweredBeforeTheWorkerWaitsStillWakesIt() throws Exception {
        AtomicReference<LoveActionResult> result = new AtomicReference<LoveActionResult>();
        Thread worker = new Thread(() -> result.set(sendLoveWithAnExpiredSession()));
        // holding the worker's lock keeps it from its wait while the main thread takes whatever answer comes
        synchronized (worker) {
            worker.start();
            // Runs the main looper for 100 rounds of 20 ms, about 2 seconds, while the lock is
            // held, so whatever answer arrives is handled before the worker can reach its wait.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        AppStart.waitFor(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
    }

    private LoveActionResult sendLoveWithAnExpiredSession() {
        // The server accepts lt-stored as user 1001's login token, which the auto-login sends.
        server.data().loginTokens.put("lt-stored", 1001L);
        Prefs prefs = Prefs.getInstance();
        prefs.putString("user_nick", "lily");
        prefs.putString("login_token", "lt-stored");
        prefs.putString("sid", "sid-expired");
        prefs.putString("token_shop_street", "tk-expired");

        LoveActionRequest love = new LoveActionRequest();
        // Needing both sid and token makes the request carry the expired pair, which the server
        // turns away before the retry.
        love.setSidRequired(true);
        love.setTokenRequired(true);
        love.setType(1);
        love.setItemId("17652006");
        love.setLove(true);
        return (LoveActionResult) new ApiClient(ShopStreetApp.instance, null, love).send(null);
    }
}
