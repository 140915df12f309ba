/*
 * A test request spec that fetches the test case's shared syscheck URL and decodes the whole
 * response body as UTF-8 text.
 */
package android.taobao.apirequest;

import java.io.UnsupportedEncodingException;

class StringApiRequest implements ApiRequestSpec {
    final ApiRequestMgrTestCase testCase;
    StringApiRequest (ApiRequestMgrTestCase testCase) { this.testCase = testCase; }
    
    public String getApiUrl()
    {
        return ApiRequestMgrTestCase.syscheckUrl;
    }

    public Object syncPaser(byte[] source)
    {
        // If decoding throws, the empty string is returned instead of an exception.
        String result = "";
        try {
            result = new String(source,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
