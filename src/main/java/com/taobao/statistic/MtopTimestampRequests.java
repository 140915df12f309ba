/*
 * Builds the two signed request payloads for the mtop gateway: a GET URL for the timestamp API and
 * a multipart form body for the resource-config upload. Both read device, session, user and
 * channel values from the StatConfig singleton and add a sign value computed by RequestSigner over
 * the API name, version "*" and one captured millisecond time, so the t field and the signed time
 * always match within a call. Failures are swallowed in both: the URL builder returns whatever it
 * had appended, the body builder returns an empty string.
 */
package com.taobao.statistic;

import com.taobao.statistic.library.RequestSigner;

class MtopTimestampRequests
{

    static String buildTimestampUrl()
    {
        StringBuffer buffer = new StringBuffer();
        try
        {
            String version = "*";
            String api = "mtop.common.getTimestamp";
            long now = System.currentTimeMillis();
            // The literal hard-codes the same version and api that the sign call uses below, so
            // changing either variable without editing this string would sign values the URL does
            // not send.
            buffer.append( "http://gateway.example/rest/api3.do?v=*&api=mtop.common.getTimestamp" );
            buffer.append( "&" );
            buffer.append( "t=" );
            buffer.append( now );
            buffer.append( "&" );
            buffer.append( "imei=" );
            buffer.append( StatConfig.getInstance().getSession().getDeviceId() );
            buffer.append( "&" );
            buffer.append( "ttid=" );
            buffer.append( StatConfig.getInstance().getUserId() );
            buffer.append( "&" );
            buffer.append( "imsi=" );
            buffer.append( StatConfig.getInstance().getSession().getAppKey() );
            buffer.append( "&" );
            buffer.append( "appKey=" );
            buffer.append( StatConfig.getInstance().getDeviceId() );
            buffer.append( "&" );
            buffer.append( "sign=" );
            // The time is passed as a decimal string of the same now used for t, e.g.
            // t=1400000000000 signs "1400000000000".
            buffer.append( RequestSigner.sign( StatConfig.getInstance().getDeviceId(), StatConfig.getInstance().getImsi(), api, version, StatConfig.getInstance().getSession().getDeviceId(), StatConfig.getInstance().getSession().getAppKey(), "", "" + now, "" ) );
        }
        catch( Exception exception )
        {
        }
        // If any getter or the signer throws, the buffer holds only what came before it, so the
        // caller can receive a URL with no sign parameter.
        return buffer.toString();
    }

    /**
     * The seven name/value pairs fill the fourteen %s slots in order (v, t, imei, imsi, appKey,
     * sign, ttid), each part opened by the --android_BOUNDARY delimiter and separated from its
     * value by a blank line; the sign here is over the uploadResourceConfig API rather than
     * getTimestamp.
     */
    static String buildUploadBody()
    {
        long now = System.currentTimeMillis();
        String body;
        try
        {
        	body = String.format( "--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
                    "v", "*", "t", "" + now, "imei", StatConfig.getInstance().getSession().getDeviceId(), "imsi", StatConfig.getInstance().getSession().getAppKey(), "appKey",
                    StatConfig.getInstance().getDeviceId(), "sign",
                    RequestSigner.sign( StatConfig.getInstance().getDeviceId(), StatConfig.getInstance().getImsi(), "mtop.common.uploadResourceConfig", "*",
                    StatConfig.getInstance().getSession().getDeviceId(), StatConfig.getInstance().getSession().getAppKey(), "", "" + now, "" ), "ttid", StatConfig.getInstance().getChannel() );
        }
        catch( Exception exception )
        {
            exception.printStackTrace();
            body = "";
        }
        return body;
    }
}
