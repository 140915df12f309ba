/*
 * Downloads one resource URL through ApiConnector, sending if-modified-since when the cache
 * already holds an entry for it. storeRes caches a 2xx, non-HTML body in CacheMgr, taking the
 * expiry from cache-control max-age, then expires, then a ten-minute default. For CSS it rewrites
 * the text with ResUtil.localizeCSS before storing it. run then passes the body and the header
 * map, with the URL added, to the listener.
 */
package android.taobao.nativewebview;

import android.app.Application;
import android.taobao.connector.ApiConnector;
import android.taobao.util.TaoLog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResDownloader implements Runnable {
    /**
     * Passed as the retry count to syncConnect.
     */
    private static int RETRY_Time = 3;
    private Application context;
    private ResDownloadListener listener;
    private String url;
    private ApiConnector connector;

    public ResDownloader(Application context, String url, String ip, ResDownloadListener listener) {
        this.listener = listener;
        this.url = url;
        this.context = context;
        // ip may be null, as ResDownloaderMgr passes it.
        connector = new ApiConnector(context, ip, new WebViewHelper(this.url), null);
    }

    private void storeRes(Map<String, String> respHeader, byte[] res) {
        int HTTP_OK = 200;
        // A missing response-code key yields -1, which fails the status check so nothing is
        // stored; a non-numeric value makes parseInt throw.
        int i = !respHeader.containsKey("response-code") ? -1 : Integer.parseInt((String) respHeader.get("response-code"));
        // The body is decoded in the platform default charset just to look for "<html", so HTML
        // pages are never cached.
        if (i >= HTTP_OK && i < 300 && res != null && !new String(res).contains("<html")) {
            CacheMgr.WebResHeader webResHeader = new CacheMgr.WebResHeader();
            String expire = (String) respHeader.get("expires");
            int idx = -1;
            String cache = (String) respHeader.get("cache-control");
            if (cache != null) {
                idx = cache.indexOf("max-age");
            }
            if (idx != -1) {
                String maxAge = cache.substring(cache.indexOf("=", idx) + 1);
                // Keeps only the leading digits, so "max-age=60, private" becomes "60" and gives 60000
                // ms. An empty result falls back to 600000 ms (10 minutes).
                Matcher mat = Pattern.compile("^\\s*\"?([0-9]*)").matcher(maxAge);
                maxAge = mat.find() ? mat.group(1) : "";
                TaoLog.Logd("ResDownloader", "maxage:" + maxAge);
                long mAge = 0;
                try {
                    mAge = 1000L * Long.parseLong(maxAge);
                } catch (Exception e) {
                    mAge = 600000L;
                    e.printStackTrace();
                }
                // max-age wins over expires whenever both are present.
                webResHeader.expireTime = System.currentTimeMillis() + mAge;
            } else if (expire != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    Date expireDate = sdf.parse(expire.trim());
                    // If the date does not parse, expireTime stays 0, so getLocRes treats the
                    // entry as already expired.
                    webResHeader.expireTime = expireDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                TaoLog.Logd("ResDownloader", "expireTime:" + webResHeader.expireTime);
            } else {
                TaoLog.Logd("ResDownloader", "no expireTime");
                webResHeader.expireTime = System.currentTimeMillis() + 600000;
            }
            String litModifySince = (String) respHeader.get("last-modified");
            if (litModifySince != null) {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    Date modifySinceDate = format.parse(litModifySince.trim());
                    webResHeader.modifySince = modifySinceDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Without last-modified, the download time is used as the next if-modified-since
                // value.
                webResHeader.modifySince = System.currentTimeMillis();
            }
            byte[] content = res;
            if (this.url.endsWith(".css")) {
                TaoLog.Logd("ResDownloader", "css localize");
                idx = this.url.lastIndexOf("/");
                if (idx != -1) {
                    String contentType = (String) respHeader.get("content-type");
                    TaoLog.Logd("ResDownloader", "http charset:" + contentType);
                    String answerCharset = ResUtil.parseCharset(contentType);
                    if (answerCharset == null) {
                        TaoLog.Logd("ResDownloader", "default charset:" + answerCharset);
                        answerCharset = "utf-8";
                    }
                    try {
                        // If the charset is unsupported, the exception leaves content as the raw
                        // downloaded bytes.
                        content = ResUtil.localizeCSS(new String(content, answerCharset), this.url.substring(0, idx + 1)).getBytes(answerCharset);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Initialising here lets storeRes cache even when nothing else has called
            // CacheMgr.init.
            CacheMgr.init(context);
            CacheMgr.putCache(this.url, content, webResHeader);
        }
    }

    @Override
    public void run() {
        TaoLog.Logd("ResDownloader", this.url);
        HashMap<String, String> headers = new HashMap();
        // Before init this returns null, and the request then goes out without a conditional
        // header.
        CacheMgr.WebResHeader webResHeader = CacheMgr.getCacheInfo(this.url);
        if (webResHeader != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A modifySince of 0 is formatted as "Thu, 01 Jan 1970 00:00:00 GMT".
            headers.put("if-modified-since", format.format(new Date(webResHeader.modifySince)));
        }
        long time = System.currentTimeMillis();
        byte[] response = (byte[]) this.connector.syncConnect(null, headers, RETRY_Time);
        TaoLog.Logi("ResDownloader", "res download cost:" + (System.currentTimeMillis() - time));
        // The same map is handed to storeRes and, with "url" added, to the listener.
        storeRes(headers, response);
        synchronized (this) {

            if(listener!=null){
                headers.put("url", this.url);
                // The listener gets the raw response, not the localized CSS, along with status
                // argument 0.
                listener.callback(response, headers, 0);
            }

        }
    }
}
