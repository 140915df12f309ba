/*
 * Coalesces resource downloads by URL: the first request for a URL queues one ResDownloader on a
 * shared ThreadPage, and later requests for the same URL only join its listener list. Every
 * downloader reports to the single ResDownloadDispatcher, not to the callers' listeners.
 */
package android.taobao.nativewebview;

import android.app.Application;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.threadpool2.ThreadPool;
import android.taobao.util.TaoLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ResDownloaderMgr {
    private static ThreadPage resThreadPage;
    private static int RES_CONCURRENT_NUM = 10;
    private static ResDownloadDispatcher mgrListener;
    static HashMap listeners;

    static {
        listeners = null;
    }

    public static synchronized void downloadRes(Application context, String url, ResDownloadListener listener) {
        init();
        // A URL already in the map only gains another listener, and no second download is started.
        if (listeners.containsKey(url)) {
            TaoLog.Logd("ResDownloaderMgr", "downloading:" + url);
            ((ArrayList) listeners.get(url)).add(listener);
        } else {
            TaoLog.Logd("ResDownloaderMgr", "download start:" + url);
            ArrayList<ResDownloadListener> ls = new ArrayList();
            ls.add(listener);
            listeners.put(url, ls);
            resThreadPage.execute(new ResDownloader(context, url, null, mgrListener), 1);
        }
    }

    private synchronized static void init() {
        if (listeners == null) {
            listeners = new HashMap();
        }
        if (resThreadPage == null) {
            resThreadPage = new ThreadPage(1);
        } else if (!ThreadPool.getInstance().isRegistered(resThreadPage)) {
            // Once the page is no longer registered with the ThreadPool, every waiting listener
            // list is dropped.
            listeners.clear();
        }
        resThreadPage.setSimulTask(RES_CONCURRENT_NUM);
        if (mgrListener == null) {
            mgrListener = new ResDownloadDispatcher();
        }
    }
}
