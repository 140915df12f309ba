/*
 * Supplies one fixed URL to the connector and hands back the response bytes unparsed, so callers
 * receive the raw byte array.
 */
package android.taobao.nativewebview;

import android.taobao.connector.ConnectorHelper;

/**
 * A plain GET of one URL; the result is the body as it came.
 */
public class WebViewHelper implements ConnectorHelper {

	private final String url;

	public WebViewHelper(String url) {
		this.url = url;
	}

	@Override
	public String getApiUrl() {
		return url;
	}

	@Override
	public Object syncPaser(byte[] data) {
		return data;
	}
}
