/*
 * Checks the URL that TaoApiRequest builds after init. Data parameters are joined into a JSON
 * object in the data query value, the app key and ttid are sent, and the secret is not. The sign
 * value equals TaoSdkHelper.sign over all the other query values with the secret.
 */
package android.taobao.tutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.taobao.util.TaoSdkHelper;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaoApiRequestTest {

    /**
     * Collects a URL's query parameters into a sorted map so the signature can be computed again
     * over them. A repeated name keeps the value that getQueryParameter returns for it, which is
     * the first.
     */
    private static TreeMap<String, String> query(String url) {
        Uri uri = Uri.parse(url);
        TreeMap<String, String> q = new TreeMap<String, String>();
        for (String name : uri.getQueryParameterNames())
            q.put(name, uri.getQueryParameter(name));
        return q;
    }

    @Test
    public void signsTheParametersItSendsWithTheSecretLeftOut() {
        TaoApiRequest.init(RuntimeEnvironment.getApplication(), "ttid1", "key1", "secret1", "/rest/api3.do");
        TaoApiRequest req = new TaoApiRequest();
        req.addParams("api", "mtop.sys.createDeviceId");
        req.addParams("v", "1.0");
        req.addDataParam("c0", "brand");
        TreeMap<String, String> q = query(req.generalRequestUrl("http://api.m.store.example/rest/api3.do?"));

        assertEquals("{\"c0\":\"brand\"}", q.get("data"));
        assertEquals("key1", q.get("appKey"));
        assertEquals("ttid1", q.get("ttid"));
        assertNull(q.get("appSecret"));
        // sign is removed from the map before signing again, so the new signature covers exactly
        // the other parameters.
        String sign = q.remove("sign");
        assertEquals(TaoSdkHelper.sign(q, "secret1"), sign);
    }

    @Test
    public void mtopRequestSendsDataValuesAsJson() {
        TaoApiRequest.init(RuntimeEnvironment.getApplication(), "ttid1", "key1", "secret1", "/rest/api3.do");
        MTaoApiRequest req = new MTaoApiRequest();
        // The value "[1,2]" must come out as a JSON array rather than a quoted string in the data
        // value.
        req.addDataParam("ids", "[1,2]");
        assertEquals("{\"ids\":[1,2]}", query(req.generalRequestUrl("http://api.m.store.example/other.do")).get("data"));
    }
}
