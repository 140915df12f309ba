/*
 * Checks that a DataSourceImpl with PERSISTED_CACHE answers from its stored copy before asking the
 * server, and that the stored copy is shared between instances. StampRequest receives its
 * Parameter through setParam before getApiUrl is called, so the api name comes from that
 * parameter. Its parser returns null on any malformed answer.
 */
package android.taobao.datalogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class DataSourceImplTest {

    @Rule
    public ServerRule server = new ServerRule();

    public static class Stamp {
        public String t;
    }

    /** Asks the mtop gateway for the api named by the parameter "api", and reads "t" of its data. */
    static class StampRequest implements ParameterSetter {
        private Parameter param;

        public void setParam(Parameter param) {
            this.param = param;
        }

        public String getApiUrl() {
            // Reads the parameter stored by setParam, so setParam must come first or this
            // dereferences null.
            return "http://api.m.store.example/rest/api3.do?v=*&api=" + param.getParam().get("api");
        }

        public Object syncPaser(byte[] data) {
            Stamp stamp = new Stamp();
            try {
                stamp.t = new JSONObject(new String(data, "UTF-8")).getJSONObject("data").getString("t");
            } catch (Exception e) {
                return null;
            }
            return stamp;
        }
    }

    @Test
    public void givesThePersistedCopyBeforeAskingTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        DataSourceImpl source = new DataSourceImpl(new StampRequest(), DataSourceImpl.PERSISTED_CACHE, app, Stamp.class);
        Parameter param = new Parameter();
        param.putParam("api", "mtop.common.getTimestamp");

        Stamp remote = (Stamp) source.getData(param);
        assertTrue(Long.parseLong(remote.t) > 0);

        Stamp kept = new Stamp();
        kept.t = "kept";
        // putCacheData overwrites the copy stored by the first fetch under the same parameter. A
        // second source of the same class and cache mode then reads "kept", so the stored copy
        // outlives the instance that wrote it.
        assertTrue(source.putCacheData(param, kept));
        DataSourceImpl another = new DataSourceImpl(new StampRequest(), DataSourceImpl.PERSISTED_CACHE, app, Stamp.class);
        assertEquals("kept", ((Stamp) another.getData(param)).t);

        // Clearing through the first source also empties what the second one reads, so its next
        // getData goes back to the server for a fresh timestamp.
        source.clearCache();
        assertNotEquals("kept", ((Stamp) another.getData(param)).t);
    }
}
