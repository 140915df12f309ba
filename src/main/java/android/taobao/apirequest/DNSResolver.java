/*
 * Keeps a process-wide map from host to address text, filled on first lookup and held until
 * cleanDNSCache. Failed lookups are not stored, so they are tried again the next time.
 */
package android.taobao.apirequest;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Host name to IP address cache.
 */
public class DNSResolver {

	private static final HashMap cache = new HashMap();

	/** The IP address of host, from the cache or a lookup; null when it does not resolve. */
	public static String lookupHost(String host) {
		// The lock is released during the lookup, so two threads may resolve the same host at
		// once; the later put simply overwrites the entry.
		synchronized (cache) {
			String ip = (String) cache.get(host);
			if (ip != null)
				return ip;
		}
		try {
			String ip = InetAddress.getByName(host).getHostAddress();
			synchronized (cache) {
				cache.put(host, ip);
			}
			return ip;
		} catch (Exception e) {
			return null;
		}
	}

	/** Forgets every cached address, this cache's and android.taobao.connector.ApiConnector's. */
	public static void cleanDNSCache() {
		synchronized (cache) {
			cache.clear();
		}
		android.taobao.connector.ApiConnector.cleanDNSCache();
	}
}
