/*
 * Takes the waiting list for the URL out of ResDownloaderMgr.listeners under the class lock, then
 * calls each listener outside that lock, so listeners run without it held.
 */
package android.taobao.nativewebview;

import java.util.ArrayList;
import java.util.Map;

/**
 * Hands a finished download to every listener that asked ResDownloaderMgr for its URL, and ends
 * the URL's entry so that a later request downloads again.
 */
public class ResDownloadDispatcher implements ResDownloadListener {

	@Override
	public void callback(byte[] data, Map headers, int code) {
		ArrayList ls;
		synchronized (ResDownloaderMgr.class) {
			ls = (ArrayList) ResDownloaderMgr.listeners.remove(headers.get("url"));
		}
		for (int i = 0; ls != null && i < ls.size(); i++) {
			if (ls.get(i) != null)
				((ResDownloadListener) ls.get(i)).callback(data, headers, code);
		}
	}
}
