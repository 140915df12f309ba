/*
 * Tests the MsgCenter singleton against the ServerRule's server. initCenter points the SDK globals
 * and TaoApiRequest at the server, then initialises the center with a signed-out login, a fixed
 * device id and a callback; destroyCenter tears it down after each test. The callback turns each
 * message into "type:msg", adds it to received and counts down expected, which each test replaces
 * before it starts receiving. broadcasts lists the server's waiting messages in order as
 * "target:msg", the form the callback is expected to give them, so the two lists compare directly.
 */
package android.taobao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.taobao.common.TaoSDK;
import android.taobao.common.interfaces.IDeviceID;
import android.taobao.common.interfaces.ILogin;
import android.taobao.push.helper.PushMessageDO;
import android.taobao.push.util.PushUtils;
import android.taobao.tutil.TaoApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {

    private static final String API = "http://api.m.store.example/rest/api3.do?";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the callback adds entries off the test thread while the test reads the
     * list.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because the test thread replaces the latch while the callback, running on another
     * thread, counts it down.
     */
    private volatile CountDownLatch expected;
    private final MsgCenter center = MsgCenter.getInstance();

    /** The application's side: a signed-out user on device "dev-push-1"; each message's text is its content. */
    @Before
    public void initCenter() {
        TaoSDK.SDKGlobal.sApiBaseUrl = API;
        TaoSDK.SDKGlobal.sAppkey = "key";
        TaoApiRequest.init(app, "ttid", "key", "secret", "/rest/api3.do");
        ILogin signedOut = new ILogin() {
            public String getSid() { return null; }
            public String getToken() { return null; }
            public String getUserName() { return null; }
        };
        // Every call reports the same device id, which is the key the server's device records are
        // read by below.
        IDeviceID device = () -> "dev-push-1";
        MessageCallback callback = new MessageCallback() {
            public Object parseContent(JSONObject content, String type) {
                return type + ":" + content.optString("msg");
            }

            public void onMessage(PushMessageDO message) {
                received.add((String) message.content);
                // Each test sets expected before it starts receiving, since every delivered
                // message counts it down here.
                expected.countDown();
            }
        };
        center.init(app, API, callback, signedOut, device, "1.1.1", 60000);
    }

    @After
    public void destroyCenter() {
        center.destroy();
    }

    private List<String> broadcasts() {
        List<String> texts = new ArrayList<String>();
        for (stubs.server.ShopData.PushMessage m : server.data().pushMessages)
            texts.add(m.content.get("target") + ":" + m.content.get("msg"));
        return texts;
    }

    @Test
    public void registersTheDeviceAndPullsEachWaitingMessageOnce() throws Exception {
        CountDownLatch registered = new CountDownLatch(1);
        center.registerMsgCenterObserver(new MsgCenterObserver() {
            public int onDeviceIDError() { return 0; }
            public int onDeviceRegisterFail() { return 0; }
            public int onDeviceRegisterSuccess() { registered.countDown(); return 0; }
            public boolean onPersistStoped(int status, String errorCode) { return false; }
        });
        center.registerDevice();
        assertTrue(registered.await(10, TimeUnit.SECONDS));
        // After registration, PushUtils reports the same push key the server stored for this
        // device.
        assertEquals(server.data().devices.get("dev-push-1").pushKey, PushUtils.getPushKey(app));

        List<String> waiting = broadcasts();
        expected = new CountDownLatch(waiting.size());
        // In PULL_MODE, startReceiveMsg pulls the waiting messages. The latch counts as many as
        // the server holds, and the list compare requires each one exactly once and in the
        // server's order.
        center.setMode(MsgCenter.PULL_MODE);
        center.startReceiveMsg("");
        assertTrue(expected.await(10, TimeUnit.SECONDS));
        assertEquals(waiting, received);
    }

    @Test
    public void persistentConnectionDeliversWaitingAndLaterMessages() throws Exception {
        List<String> waiting = broadcasts();
        expected = new CountDownLatch(waiting.size());
        // No mode is set here, unlike the pull test; the waiting messages must still arrive first
        // and in order.
        center.startReceiveMsg("");
        assertTrue(expected.await(10, TimeUnit.SECONDS));
        assertEquals(waiting, received);

        expected = new CountDownLatch(1);
        // A message pushed after the waiting ones must arrive on its own. The assert expects it as
        // "6:later", appended after the earlier messages.
        server.data().pushToDevice("dev-push-1", "later", 6, null, null);
        assertTrue(expected.await(15, TimeUnit.SECONDS));
        assertEquals("6:later", received.get(waiting.size()));
    }
}
