/*
 * Wraps a DNSResolver host lookup for the stored URL in a Callable, so the lookup runs on an
 * executor and its answer becomes the task's value.
 */
package android.taobao.apirequest;

import java.util.concurrent.Callable;

class DnsResolveTask implements Callable {
    String url;
    DnsResolveTask (String url) { this.url = url; }
    public String resolveHost () { return DNSResolver.lookupHost(url); }
    public Object call () {
        return resolveHost();
    }
}
