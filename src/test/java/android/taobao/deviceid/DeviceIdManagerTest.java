/*
 * Checks that DeviceIdManager, once TaoApiRequest is initialised and the manager is started, gets
 * a device id from the ServerRule's server, announces it by broadcast and keeps it. Creation
 * happens asynchronously, so the test polls Robolectric's record of broadcast intents for up to
 * ten seconds.
 */
package android.taobao.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.taobao.tutil.TaoApiRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void createsTheDeviceIdThroughTheServerAndTellsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaoApiRequest.init(app, "600000@shopstreet_android_1.1.1", "key", "secret", "/rest/api3.do");
        DeviceIdManager manager = DeviceIdManager.getInstance();
        manager.init(app, "600000@shopstreet_android_1.1.1", false);

        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++)
            Thread.sleep(100);
        Intent created = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(DeviceIdManager.ACTION_CREATE_NEW_DEVICEID, created.getAction());
        String id = created.getStringExtra("deviceId");
        assertNotNull(id);
        // The id must be one the server handed out, and the manager must return that same id
        // afterwards.
        assertTrue(server.data().deviceIds.containsValue(id));
        assertEquals(id, manager.getDeviceId());
    }
}
