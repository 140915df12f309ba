/*
 * Implemented both by requesters and by the dispatcher that fans one result out to them.
 */
package android.taobao.nativewebview;

import java.util.Map;

/**
 * Told when a resource download ends: its body (empty when it failed) and the response headers,
 * with the URL under "url".
 */
public interface ResDownloadListener {
	void callback(byte[] data, Map headers, int code);
}
