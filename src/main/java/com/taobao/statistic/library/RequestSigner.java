/*
 * Builds a request signature as the MD5 of an ampersand-joined string of the request fields, the
 * MD5 of the post body, the MD5 of the events and the secrets; any failure yields null.
 */
package com.taobao.statistic.library;

import com.taobao.statistic.ExceptionReporter;
import com.taobao.statistic.util.StreamHasher;
import com.taobao.statistic.util.StringUtils;

import java.io.ByteArrayInputStream;

/**
 * 请求签名
 */
public class RequestSigner {

	public static final String sign(String postData, String appkey,
			String utdid, String usertoken, String channel,
			String appversion, String events, String publicSecret,
			String privateSecret) {

		String sign = null;
		try {
			String postDataSign = StreamHasher.md5(new ByteArrayInputStream(
					postData.getBytes("UTF-8")));

			StringBuffer signRaw = new StringBuffer();
			// A private secret, when given, is prefixed with its own separator; otherwise the
			// string starts with appkey.
			if (!StringUtils.isEmpty(privateSecret)) {
				signRaw.append(privateSecret);
				signRaw.append("&");
			}
			signRaw.append(appkey).append("&").append(postDataSign).append("&")
					.append(utdid).append("&").append(usertoken).append("&")
					.append(channel).append("&").append(appversion)
					.append("&");
			// Null events are hashed as the empty string so that field is always present.
			if (events == null) {
				events = "";
			}
			signRaw.append(
					StreamHasher.md5(new ByteArrayInputStream(events
							.getBytes("UTF-8")))).append("&")
					.append(publicSecret);
			sign = signRaw.toString();
			sign = StreamHasher.md5(new ByteArrayInputStream(sign
					.getBytes("UTF-8")));
		} catch (Exception e) {
			ExceptionReporter.reportException(e);
			sign = null;
		}

		return sign;

	}

}
