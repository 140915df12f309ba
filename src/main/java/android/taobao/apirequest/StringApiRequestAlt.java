/*
 * A test request spec for the shared syscheck URL that parses the response body into a String by
 * UTF-8 decoding.
 */
package android.taobao.apirequest;

import java.io.UnsupportedEncodingException;

class StringApiRequestAlt implements ApiRequestSpec {
    final ApiRequestMgrTestCase testCase;
    StringApiRequestAlt (ApiRequestMgrTestCase testCase) { this.testCase = testCase; }

    public String getApiUrl()
    {
        return ApiRequestMgrTestCase.syscheckUrl;
    }

    public Object syncPaser(byte[] source)
    {
        // If decoding throws, this empty string is what the caller receives.
        String result = "";
        try {
            result = new String(source,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
