/*
 * Checks that ResDownloaderMgr fetches a style sheet once for two requests made close together,
 * tells the listener of each, rewrites the sheet's relative URLs and stores caching times. The
 * test's own HttpServer answers every path with the same CSS and acts as the JVM's HTTP proxy, so
 * any host in the URL reaches it. The handler holds each answer on a latch until both requests
 * have been made.
 */
package android.taobao.nativewebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.taobao.filecache.FileOps;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

/** Web resources come from any site: a tiny web server of the test's own stands for it, as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class ResDownloaderMgrTest {

    /**
     * The sheet has one relative url() and one absolute one; only the relative one is expected to
     * be rewritten against the sheet's address.
     */
    private static final String CSS = "a{background:url(img/a.png)} b{background:url('http://cdn.example/b.png')}";

    private HttpServer web;
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Released after both downloadRes calls, so the second call is made while the first download
     * still waits for its answer.
     */
    private final CountDownLatch answer = new CountDownLatch(1);

    @Before
    public void startWeb() throws Exception {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            hits.incrementAndGet();
            try {
                // Waits at most five seconds; an interrupt ends the wait early and the flag is set
                // again.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = CSS.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/css; charset=utf-8");
            exchange.getResponseHeaders().set("Cache-Control", "max-age=600");
            exchange.getResponseHeaders().set("Last-Modified", "Tue, 01 Jul 2014 10:00:00 GMT");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        web.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(web.getAddress().getPort()));
    }

    @After
    public void stopWeb() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        web.stop(0);
    }

    @Test
    public void downloadsOnceForEveryAskerAndCachesTheSheetPointingAtTheWeb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://web.example/style/site.css";
        // Both calls must deliver the full CSS; a call that gets other data does not count down.
        CountDownLatch told = new CountDownLatch(2);
        ResDownloadListener listener = (data, headers, code) -> {
            if (CSS.equals(new String(data)))
                told.countDown();
        };
        ResDownloaderMgr.downloadRes(app, url, listener);
        ResDownloaderMgr.downloadRes(app, url, listener);
        answer.countDown();

        assertTrue(told.await(10, TimeUnit.SECONDS));
        // A single hit shows that the second request joined the first instead of downloading
        // again.
        assertEquals(1, hits.get());
        // img/a.png is made absolute from the sheet's directory, while the absolute URL stays as
        // it was.
        assertEquals("a{background:url(http://web.example/style/img/a.png)} b{background:url('http://cdn.example/b.png')}",
                new String(FileOps.read(CacheMgr.getLocRes(url)), "UTF-8"));
        CacheMgr.WebResHeader times = CacheMgr.getCacheInfo(url);
        // The Last-Modified header is stored as milliseconds since the epoch.
        assertEquals(1404208800000L, times.modifySince);
        // expireTime should be about the download time plus max-age of 600 seconds. What remains
        // against Robolectric's clock must therefore be over 500000 ms and at most 600000 ms.
        long maxAge = times.expireTime - ShadowSystem.currentTimeMillis();
        assertTrue(maxAge > 500000 && maxAge <= 600000);
    }
}
