/*
 * Performs one lookup off the calling thread. hostIpMap and pendingDnsHosts are both guarded by
 * the hostIpMap lock, so other threads holding that lock see the put and the removal together.
 */
package android.taobao.connector;

import android.taobao.util.TaoLog;

import java.net.InetAddress;

/**
 * Looks a host up and puts its address into ApiConnector's host map; on failure the host leaves the
 * pending set, so a later request looks it up again.
 */
class DnsResolveTask implements Runnable {
	private final String host;

	DnsResolveTask(String host) {
		this.host = host;
	}

	@Override
	public void run() {
		String ip = null;
		try {
			ip = InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			TaoLog.Loge("DnsResolveTask", "lookup of " + host + " failed: " + e);
		}
		synchronized (ApiConnector.hostIpMap) {
			// A failed lookup leaves in place any address already in the map for this host.
			if (ip != null)
				ApiConnector.hostIpMap.put(host, ip);
			ApiConnector.pendingDnsHosts.remove(host);
		}
	}
}
