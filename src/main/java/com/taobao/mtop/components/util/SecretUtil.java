/*
 * Builds a request signature by digesting one ampersand-joined string of request fields; the app
 * key and the request data are each digested first, and those digests go into the string. The
 * eight-argument overload forwards with no ecode, and the nine-argument one puts ecode at the
 * front when it is present. Any exception is logged and the method returns null instead of a
 * signature, so callers must handle a null result.
 */
package com.taobao.mtop.components.util;

import android.taobao.util.TaoLog;
import android.taobao.util.DigestUtil;

import java.io.ByteArrayInputStream;

public class SecretUtil {

    private static final String SPLIT_STR = "&";

    public static final String getSign( String appKey,
                                        String appSecret,
                                        String api,
                                        String v,
                                        String imei,
                                        String imsi,
                                        String data,
                                        String time) {
		return getSign(appKey, appSecret, api, v, imei, imsi, data, time, null);
	}
    /**
     * 根据规则生成签名.
     */
    public static final String getSign( String appKey,
                                        String appSecret,
                                        String api,
                                        String v,
                                        String imei,
                                        String imsi,
                                        String data,
                                        String time,
                                        String ecode) {
        String sign = null;
        try {
            // A null appKey throws here and lands in the catch, so the method returns null.
            String key = DigestUtil.digest( new ByteArrayInputStream( appKey.getBytes( "UTF-8" ) ) );
            StringBuffer sb = new StringBuffer();
            // With ecode "E" the string starts "E&"; without ecode it starts with appSecret.
            if (ecode != null) {
            	sb.append( ecode )
                .append( SPLIT_STR );
            }
            // StringBuffer appends a null api, v, imei or imsi as the text "null", so that text
            // becomes part of the signed string.
            sb.append( appSecret )
                            .append( SPLIT_STR )
                            .append( key )
                            .append( SPLIT_STR )
                            .append( api )
                            .append( SPLIT_STR )
                            .append( v )
                            .append( SPLIT_STR )
                            .append( imei )
                            .append( SPLIT_STR )
                            .append( imsi )
                            .append( SPLIT_STR );

            // Null data is signed as the digest of the empty string, so null and "" give the same
            // signature.
            data = data == null ? "" : data;
            sb.append( DigestUtil.digest( new ByteArrayInputStream( data.getBytes( "UTF-8" ) ) ) );
            sb.append( SPLIT_STR )
                            .append( time );
            // Final layout is [ecode&]appSecret&digest(appKey)&api&v&imei&imsi&digest(data)&time,
            // encoded as UTF-8 and digested once more.
            sign = DigestUtil.digest( new ByteArrayInputStream( sb.toString().getBytes( "UTF-8" ) ) );

        } catch ( Exception e ) {
            TaoLog.Loge( "SecretUtil", "generate sign fail."
                    + e );
        }

        return sign;
    }
}
