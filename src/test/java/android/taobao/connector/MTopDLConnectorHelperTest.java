/*
 * Runs an MtopDataSourceImpl over an MTopDLConnectorHelper subclass against the ServerRule's
 * server and checks the ApiResult it returns. ask first sets the global base URL and initialises
 * TaoApiRequest with its keys. It then builds a data source with a temporary cache and ApiResult
 * as its result class, and calls getData with an empty Parameter to make the request.
 */
package android.taobao.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.BaseOutDo;
import android.taobao.common.TaoSDK;
import android.taobao.datalogic.DataSourceImpl;
import android.taobao.datalogic.MtopDataSourceImpl;
import android.taobao.datalogic.Parameter;
import android.taobao.tutil.TaoApiRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

/** A datalogic source asking the mtop gateway through an MTopDLConnectorHelper of one api. */
@RunWith(RobolectricTestRunner.class)
public class MTopDLConnectorHelperTest {
    @Rule
    public ServerRule server = new ServerRule();

    public static class StampDo extends BaseOutDo {
        public Stamp data;
    }

    public static class Stamp {
        public String t;
    }

    static class StampHelper extends MTopDLConnectorHelper {
        StampHelper(String api) {
            // mApi and mVersion name the api to ask for. setDoClass makes the answer parse into
            // StampDo, whose data field receives the answer's t.
            mApi = api;
            mVersion = "*";
            setDoClass(StampDo.class);
        }
    }

    private static ApiResult ask(String api) {
        Application app = RuntimeEnvironment.getApplication();
        TaoSDK.SDKGlobal.sApiBaseUrl = "http://api.m.store.example/rest/api3.do";
        TaoApiRequest.init(app, "ttid", "key", "secret", "/rest/api3.do");
        MtopDataSourceImpl source = new MtopDataSourceImpl(new StampHelper(api), DataSourceImpl.TMP_CACHE, app, ApiResult.class);
        return (ApiResult) source.getData(new Parameter());
    }

    @Test
    public void theAnswerIsParsedIntoItsDataObjectWithItsRetCode() {
        ApiResult ok = ask("mtop.common.getTimestamp");
        assertEquals(200, ok.resultCode);
        assertEquals("SUCCESS", ok.errCode);
        assertTrue(Long.parseLong(((StampDo) ok.data).data.t) > 0);

        // An api the server does not know still yields an ApiResult, only with a ret code other
        // than SUCCESS.
        ApiResult refused = ask("mtop.no.such.api");
        assertTrue(!"SUCCESS".equals(refused.errCode));
    }
}
