/*
 * Sends one HTTP or HTTPS request to a URL supplied by a ConnectorHelper and hands the response
 * body back to that helper to parse, either with synchronous retries or through a background task.
 * syncConnect runs the attempts and calls sendRequest, which for plain HTTP without a proxy swaps
 * the host name for an address from a static host-to-IP cache, sets headers, sends a POST or GET,
 * follows redirects itself by recursion, enforces a size limit and unzips gzip bodies. The
 * caller's header map is both input and output: on success it is replaced by the response code and
 * the lowercased response headers. The DNS maps, status listener and timing counters are static
 * and shared by every instance, and hostIpMap serves as the lock for both DNS maps. cancel only
 * sets a flag that is checked between steps, and a cancelled request yields the helper's parse of
 * an empty array.
 */
package android.taobao.connector;

import android.app.Application;
import android.content.Context;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.NetWork;
import android.taobao.util.TaoLog;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ApiConnector {
    public static final String ACCEPT = "accept";
    public static final String ACCEPT_ENCODING = "accept-encoding";
    public static final String CACHE_CONTROL = "cache-control";
    public static final String CONTENTTYPE = "content-type";
    public static final String CONTENT_LENGTH = "content-length";
    public static final String EXPIRES_TIME = "expires";
    public static final String IF_MODIFY_SINCE = "if-modified-since";
    public static final String LASTMODIFIED_TIME = "last-modified";

    /**
     * Running total, in whole seconds, of the time from ConnectStart to the end of each
     * sendRequest, summed over all instances.
     */
    public static long ConnectDuration = 0L;
    /**
     * Set just before a connection is opened; because it is static, concurrent requests overwrite
     * each other's start time.
     */
    public static long ConnectStart = 0L;

    public static long PushConnectDuration = 0L;
    public static long PushConnectStart = 0L;
    public static final int READ_TIMEOUT = 5000;
    public static final String REDIRECT_LOCATION = "location";
    public static final String RESPONSE_CODE = "response-code";
    public static final String SET_COOKIE = "set-cookie";
    public static final int TIMEOUT = 5000;
    /**
     * Captured once in the static block from HttpsURLConnection's default and set on every HTTPS
     * connection this class opens.
     */
    static final HostnameVerifier hostnameVerifier;
    // host name -> resolved IP address
    static HashMap hostIpMap = new HashMap();
    private static StatusListener statusListener;
    // host names whose DNS lookup has already been started
    static HashMap pendingDnsHosts;
    /**
     * Set by cancel and cleared by syncConnect and asyncConnect; checked before connecting, after
     * each body chunk and before parsing.
     */
    boolean cancelled;
    private Context context;
    /**
     * Counts redirects followed since the last syncConnect or asyncConnect call, so it also
     * carries over between retry attempts.
     */
    private int redirectCount;
    private String userAgent;
    private boolean followRedirects;

    /**
     * Supplies the URL through getApiUrl and turns bytes into the result through syncPaser;
     * syncPaser(new byte[0]) stands for "no result" throughout.
     */
    ConnectorHelper connectorHelper = null;
    DataListener dataListener = null;
    private final int maxContentLength = 3145728;
    private final String defaultUserAgent = "anclient";
    private long requestStartTime = 0L;
    /**
     * Base values in milliseconds; sendRequest multiplies them by the attempt number plus one.
     */
    private int connectTimeout = TIMEOUT;
    private int readTimeout = READ_TIMEOUT;

    /**
     * A null or empty user agent falls back to "anclient"; the helper and listener may be replaced
     * later through the setters.
     */
    public ApiConnector(Context paramApplication, String paramString, ConnectorHelper paramConnectorHelper, DataListener paramDataListener) {
        this.followRedirects = true;
        this.redirectCount = 0;
        this.context = paramApplication;
        this.userAgent = paramString;
        this.connectorHelper = paramConnectorHelper;
        this.dataListener = paramDataListener;
        if ((paramString == null) || ("".equals(paramString)))
        {
            this.userAgent = "anclient";
        }
        // This system property affects every HttpURLConnection in the process, not just this
        // connector's.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Passing null managers to SSLContext.init makes JSSE use its default key and trust managers;
     * the resulting socket factory becomes the default for all HttpsURLConnections opened
     * afterwards.
     */
    private static void installTrustAllSsl()
    {
        TrustManager[] tms = null;
        SSLContext sc;
        try
        {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, tms, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the pending set together with the cache lets every host be looked up again by the
     * next request that needs it.
     */
    public static void cleanDNSCache()
    {
        synchronized (hostIpMap)
        {
            hostIpMap.clear();
            pendingDnsHosts.clear();
        }
    }

    public static void setStautsListener(StatusListener paramStatusListener)
    {
        statusListener = paramStatusListener;
    }

    /**
     * Starts a background lookup for a host unless it already has a cached address or a lookup is
     * pending; the pending entry is recorded under the lock before the task starts, so concurrent
     * callers start at most one task per host.
     */
    public static void translateHost2ip(String paramString)
    {
        synchronized (hostIpMap)
        {
            if ((!hostIpMap.containsKey(paramString)) && (!pendingDnsHosts.containsKey(paramString)))
            {
                pendingDnsHosts.put(paramString, paramString);
                DnsResolveTask localDnsResolveTask = new DnsResolveTask(paramString);
                new SingleTask(localDnsResolveTask, 1).start();
            }
        }
    }

    /**
     * Starts lookups for each host in list order; each element is cast to String.
     */
    public static void translateHost2ip(List paramList)
    {
        int i = paramList.size();
        for (int j = 0;; j++)
        {
            if (j >= i)
            {
                return;
            }
            translateHost2ip((String)paramList.get(j));
        }
    }

    public void asyncConnect(byte[] paramArrayOfByte)
    {
        asyncConnect(paramArrayOfByte, null);
    }

    public void asyncConnect(byte[] paramArrayOfByte, Map paramMap)
    {
        asyncConnect(paramArrayOfByte, paramMap, 2);
    }

    /**
     * The third argument is the number of attempts; the flags are reset here, before the task
     * starts, so a cancel issued before this call is forgotten.
     */
    public void asyncConnect(byte[] paramArrayOfByte, Map paramMap, int paramInt)
    {
        this.cancelled = false;
        this.redirectCount = 0;
        new SingleTask(new AsyncConnectTask(this, paramArrayOfByte, paramMap, paramInt), 1).start();
    }

    /**
     * Synchronized only on the write; readers check the flag without locking.
     */
    public synchronized void cancel()
    {
        this.cancelled = true;
    }

    public void enableCookie(boolean enable)
    {
        // The sync manager instance must exist before CookieManager is used on older Android
        // versions.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(enable);
    }

    public ConnectorHelper getConnectorHelper()
    {
        return this.connectorHelper;
    }

    /**
     * In milliseconds; the attempt index scales it, so 5000 gives 5000 ms on the first attempt and
     * 10000 ms on the second.
     */
    public void setConnectTimeOut(int timeout)
    {
        this.connectTimeout = timeout;
    }

    public void setDataListener(DataListener paramDataListner)
    {
        this.dataListener = paramDataListner;
    }

    public void setFollowRedirects(boolean paramBoolean)
    {
        this.followRedirects = paramBoolean;
    }

    public void setHelper(ConnectorHelper paramHelper)
    {
        this.connectorHelper = paramHelper;
    }

    public void setReadTimeout(int timeout)
    {
        this.readTimeout = timeout;
    }

    public Object syncConnect(byte[] paramArrayOfByte)
    {
        return syncConnect(paramArrayOfByte, null);
    }

    public Object syncConnect(byte[] paramArrayOfByte, Map paramMap)
    {
        return syncConnect(paramArrayOfByte, paramMap, 2);
    }

    /**
     * Runs up to paramInt attempts of sendRequest on the calling thread; zero or fewer attempts, a
     * missing URL, cancellation, a too-large body or too many redirects all yield the helper's
     * parse of an empty array.
     */
    public Object syncConnect(byte[] paramArrayOfByte, Map paramMap, int paramInt)
    {
        this.cancelled = false;
        this.redirectCount = 0;
        int i = 0;
        while (i < paramInt)
        {
            if (this.cancelled)
            {
                return this.connectorHelper.syncPaser(new byte[0]);
            }
            String str;
            try
            {
                str = this.connectorHelper.getApiUrl();
            }
            catch (Exception localException5)
            {
                localException5.printStackTrace();
                str = null;
            }
            // Besides rejecting short URLs, requiring more than five characters keeps the
            // substring(0, 5) scheme test in sendRequest within bounds.
            if ((str == null) || (str.length() <= 5))
            {
                return this.connectorHelper.syncPaser(new byte[0]);
            }
            // The URL is fetched again on every attempt, so the helper may change it between
            // retries.
            try
            {
                return sendRequest(str, paramArrayOfByte, paramMap, i);
            }
            catch (RetryableException localRetryableException2)
            {
                localRetryableException2.printStackTrace();
                TaoLog.Loge("ApiConnector retry", "url:" + connectorHelper.getApiUrl() + ";Time:" + i);
                // wait longer before each further attempt
                long l = (i + 1) * 2 * 1000;
                try
                {
                    // With the default two attempts the waits are 2000 ms after the first failure
                    // and 4000 ms after the second, and the loop then ends without a third call.
                    Thread.sleep(l);
                }
                catch (InterruptedException localInterruptedException)
                {
                    TaoLog.Loge("ApiConnector", "ApiConnector retry Sleep has been interrupted, go ahead");
                }
                i++;
                continue;
            }
            catch (ContentTooLargeException localContentTooLargeException2)
            {
                localContentTooLargeException2.printStackTrace();
            }
            catch (RedirectException localRedirectException2)
            {
                localRedirectException2.printStackTrace();
            }
            // Size and redirect failures are not retried; the loop is left at once.
            break;
        }
        return this.connectorHelper.syncPaser(new byte[0]);
    }

    /**
     * Performs one request with paramInt as the zero-based attempt index and returns the helper's
     * parse of the body; a network failure becomes a RetryableException so the caller can try
     * again.
     */
    final Object sendRequest(String paramString, byte[] paramArrayOfByte, Map paramMap, int paramInt)
            throws RetryableException, ContentTooLargeException, RedirectException
    {
        // No context or no network counts as an empty result, not as a retryable failure.
        if ((this.context == null) || (!NetWork.isNetworkAvailable(this.context))) {
            return connectorHelper.syncPaser(new byte[0]);
        }
        this.requestStartTime = System.currentTimeMillis();
        TaoLog.Logi("ApiConnector connect url:", "ApiConnector:" + paramString);
        int i = 0;
        HttpURLConnection localHttpURLConnection = null;
        CountingInputStream localCountingInputStream = null;
        GZIPInputStream localGZIPInputStream = null;
        InputStream localInputStream = null;
        ByteArrayOutputStream localByteArrayOutputStream = null;
        DataInputStream localDataInputStream = null;
        String str2 = null;
        byte[] arrayOfByte = null;
        // A copy of the caller's headers, kept so that they can be put back if this attempt fails
        // after paramMap was overwritten with response headers.
        Map requestHeaders = (paramMap != null) ? new HashMap(paramMap) : null;

        if (("https".compareToIgnoreCase(paramString.substring(0, 5)) == 0))
        {
            i = 1;
        }

        int k = -1;
        int l = 1;
        try
        {
            localByteArrayOutputStream = new ByteArrayOutputStream();
            URL localUrl = new URL(paramString);
            str2 = new String(localUrl.getHost());
            if (cancelled)
            {
                return connectorHelper.syncPaser(new byte[0]);
            }
            // Address substitution is skipped behind a proxy and for HTTPS, where the host name is
            // used as given.
            if ((NetWork.proxy) || (i != 0))
            {
                TaoLog.Logi("ApiConnector Http proxy using:", "ApiConnector:proxy or https");
            }
            else
            {
                TaoLog.Logi("ApiConnector Http proxy using:", "ApiConnector:noproxy");
                k = localUrl.getPort();
                if (k < 0) {
                    k = localUrl.getDefaultPort();
                }
                synchronized (hostIpMap) {
                    if (hostIpMap.containsKey(str2)) {
                        TaoLog.Logi("ApiConnector", "ip is already existed:" + (String)hostIpMap.get(str2));
                        // The URL now names the cached address; the original host name still goes
                        // out in the Host header.
                        localUrl = new URL(localUrl.getProtocol(), (String)hostIpMap.get(str2), k, localUrl.getFile());
                        l = 1;
                    }
                    else {
                        // l is 1 when a usable address is in the URL and 0 while waiting for a
                        // lookup.
                        if (!pendingDnsHosts.containsKey(str2)) {
                            TaoLog.Logi("ApiConnector", "new thread to dns" + str2);
                            pendingDnsHosts.put(str2, str2);
                            DnsResolveTask localDnsResolveTask = new DnsResolveTask(str2);
                            new SingleTask(localDnsResolveTask, 1).start();
                        }
                        l = 0;
                    }
                }
                // Polls with the lock released during each sleep, so the lookup can store its
                // result; at most about ten seconds pass before giving up.
                if (l == 0) {
                    // wait up to 100 x 100 ms for the background lookup to finish
                    int n = 0;
                    while (n < 100) {
                        Thread.sleep(100L);
                        synchronized (hostIpMap) {
                            if (hostIpMap.containsKey(str2)) {
                                TaoLog.Logi("ApiConnector", "dns succed:" + (String)hostIpMap.get(str2));
                                localUrl = new URL(localUrl.getProtocol(), (String)hostIpMap.get(str2), k, localUrl.getFile());
                                l = 1;
                                break;
                            }
                        }
                        n++;
                    }
                }
            }
            ConnectStart = System.currentTimeMillis();
            // A host that never appeared in the cache fails this attempt as retryable.
            if (l == 0) {
                String str3 = "DNS is failed";
                RetryableException localRetryableException1 = new RetryableException(this, str3);
                throw localRetryableException1;
            }
            if (i != 0) {
                installTrustAllSsl();
                Object localObject = (HttpsURLConnection)localUrl.openConnection();
                ((HttpsURLConnection)localObject).setHostnameVerifier(hostnameVerifier);
                localHttpURLConnection = (HttpURLConnection)localObject;
            } else {
                localHttpURLConnection = (HttpURLConnection) localUrl.openConnection();
            }
            // Attempt 0 uses the base timeouts, attempt 1 doubles them, attempt 2 triples them.
            localHttpURLConnection.setConnectTimeout(this.connectTimeout * (paramInt + 1));
            localHttpURLConnection.setReadTimeout(this.readTimeout * (paramInt + 1));
            // Redirects are handled below by hand so they can be counted and resolved again
            // through sendRequest.
            localHttpURLConnection.setInstanceFollowRedirects(false);
            // Needed because the URL may carry an IP address instead of the host name.
            localHttpURLConnection.setRequestProperty("Host", str2);
            localHttpURLConnection.setRequestProperty("User-Agent", this.userAgent);
            localHttpURLConnection.setRequestProperty("TB-UA", this.userAgent);
            localHttpURLConnection.setRequestProperty("Connection", "close");
            localHttpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            // Caller headers are set after the defaults, so a caller entry with the same name
            // replaces the default; keys and values must be Strings.
            if (paramMap != null) {
                Iterator localIterator1 = paramMap.entrySet().iterator();
                while (localIterator1.hasNext()) {
                    Map.Entry localEntry = (Map.Entry) localIterator1.next();
                    localHttpURLConnection.setRequestProperty((String) localEntry.getKey(), (String) localEntry.getValue());
                }
            }
            if (cancelled) {
                return connectorHelper.syncPaser(new byte[0]);
            }
            localHttpURLConnection.setUseCaches(false);
            // A body makes the request a POST; without one the connection keeps its default
            // method, GET.
            if (paramArrayOfByte != null)
            {
                localHttpURLConnection.setDoOutput(true);
                localHttpURLConnection.setDoInput(true);
                localHttpURLConnection.setRequestMethod("POST");
                localHttpURLConnection.connect();
                OutputStream localOutputStream = localHttpURLConnection.getOutputStream();
                localOutputStream.write(paramArrayOfByte);
                localOutputStream.flush();
                localOutputStream.close();
            }
            else {
                localHttpURLConnection.connect();
            }

            int i2 = localHttpURLConnection.getResponseCode();
            TaoLog.Logi("" + i2, paramString);
            // 304 is a cache answer, not a redirect, and is passed on like a normal response.
            if ((i2 >= 300) && (i2 < 400) && (i2 != 304) && (this.followRedirects))
            {
                // The check comes before the increment, so six redirects are followed and the
                // seventh throws.
                if (this.redirectCount > 5) {
                    String str6 = "too many redirect";
                    RedirectException localRedirectException = new RedirectException(this, str6);
                    throw localRedirectException;
                }
                this.redirectCount = (1 + this.redirectCount);
                String str5 = localHttpURLConnection.getHeaderField(REDIRECT_LOCATION);
                // A 3xx without a Location header falls through and is handled as the final
                // response.
                if (str5 != null) {
                    String str = str5;
                    if (!str.toLowerCase().startsWith("http")) {
                        // A relative Location is resolved against the requested URL (scheme, host
                        // name and port).
                        str = new URL(new URL(paramString), str).toString();
                    }
                    // 305 (use proxy) repeats the request body, other redirects do not
                    if (i2 == 305) {
                        return sendRequest(str, paramArrayOfByte, paramMap, paramInt);
                    }
                    return sendRequest(str, null, paramMap, paramInt);
                }
            }

            // Success path: the caller's map is turned into the response headers, with the status
            // code under RESPONSE_CODE.
            if (paramMap != null) {
                paramMap.clear();
                paramMap.put(RESPONSE_CODE, Integer.toString(i2));
                // Index 0 of HttpURLConnection's header fields is the status line, which has no
                // key, so reading starts at 1 and stops at the first missing key.
                int i3 = 1;
                while (true) {
                    String str4 = localHttpURLConnection.getHeaderFieldKey(i3);
                    if (str4 == null) {
                        break;
                    }
                    i3++;
                    String headerValue = localHttpURLConnection.getHeaderField(str4);
                    // Relative Location values are turned into absolute URLs, the same way as
                    // when following a redirect.
                    if ((REDIRECT_LOCATION.equalsIgnoreCase(str4)) && (!headerValue.toLowerCase().startsWith("http"))) {
                        headerValue = new URL(new URL(paramString), headerValue).toString();
                    }

                    // Keys are lowercased so callers can look them up with the lowercase constants
                    // defined above.
                    paramMap.put(str4.toLowerCase(), headerValue);
                }
            }

            String str7 = localHttpURLConnection.getHeaderField(CONTENT_LENGTH);
            // The limit is 3145728 bytes, that is 3 × 1024 × 1024; a response without
            // Content-Length is not checked here, and a non-numeric value throws and ends up as a
            // retryable failure.
            if ((str7 != null) && (Integer.parseInt(str7) > 3145728)) {
                String str8 = "The Content-Length is to large:" + str7;
                ContentTooLargeException localContentTooLargeException = new ContentTooLargeException(this, str8);
                throw localContentTooLargeException;
            }
            localInputStream = localHttpURLConnection.getInputStream();
            // Only an exact lowercase "gzip" encoding is unzipped; the counting stream sits below
            // the gzip stream so it sees the compressed byte count.
            if ((localHttpURLConnection.getContentEncoding() != null) && ("gzip".compareTo(localHttpURLConnection.getContentEncoding()) == 0))
            {
                localCountingInputStream = new CountingInputStream(localInputStream);
                localGZIPInputStream = new GZIPInputStream(localCountingInputStream);
                localDataInputStream = new DataInputStream(localGZIPInputStream);
            }
            else
            {
                localDataInputStream = new DataInputStream(localInputStream);
            }

            byte[] buffer = new byte[2048];
            int i4;
            // Reads 2048-byte chunks until end of stream, checking for cancellation after each
            // chunk.
            while ((i4 = localDataInputStream.read(buffer, 0, 2048)) != -1)
            {
                localByteArrayOutputStream.write(buffer, 0, i4);
                if (cancelled) {
                    return connectorHelper.syncPaser(new byte[0]);
                }
            }
        } catch (ContentTooLargeException localContentTooLargeException) {
            throw localContentTooLargeException;
        } catch (RedirectException localRedirectException) {
            throw localRedirectException;
        } catch (Exception localException2) {
            TaoLog.Loge("api Exception...", localException2.getMessage());
            synchronized (hostIpMap) {
                // On this socket error the cached address for the host is dropped, so later
                // requests do not reuse it.
                if ((str2 != null) && (localException2.getMessage() != null) && (localException2.getMessage().contains("Transport endpoint is not connected"))) {
                    hostIpMap.remove(str2);
                }
            }
            localException2.printStackTrace();
            // Any partial body and any half-filled response headers are discarded before the
            // retry, and the caller's request headers are put back.
            localByteArrayOutputStream.reset();
            if (paramMap != null) {
                paramMap.clear();
                paramMap.putAll(requestHeaders);
            }
            // Every other failure, including an interrupted sleep or a bad URL, is reported as
            // retryable with the original message.
            throw new RetryableException(this, localException2.getMessage());
        } finally {
            int i5 = -1;
            if (localHttpURLConnection != null) {
                try {
                    // Runs on every exit, including early returns for cancellation and redirects;
                    // the status code is -1 when no connection was opened or it cannot be read.
                    i5 = localHttpURLConnection.getResponseCode();
                } catch (Exception localException3) {
                    localException3.printStackTrace();
                }
            }
            if (statusListener != null) {
                // The reported size is the decompressed body length, or the compressed byte count
                // when the body was gzip.
                int i7 = localByteArrayOutputStream.size();
                if (localCountingInputStream != null) {
                    i7 = localCountingInputStream.count;
                    TaoLog.Logi("Taobao", "***gzip len:" + i7);
                }
                statusListener.onRequestFinished(i5, i7, System.currentTimeMillis() - this.requestStartTime, paramString);
            }
            arrayOfByte = localByteArrayOutputStream.toByteArray();
            // Integer division per request drops fractions, so a 1999 ms request adds 1 second and
            // a 900 ms one adds nothing.
            ConnectDuration = ConnectDuration + (System.currentTimeMillis() - ConnectStart) / 1000L;
            if (localDataInputStream != null) {
                try {
                    localDataInputStream.close();
                } catch (Exception localException5) {
                    localException5.printStackTrace();
                }
            }
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (Exception localException6) {
                    localException6.printStackTrace();
                }
            }
            if (localGZIPInputStream != null) {
                try {
                    localGZIPInputStream.close();
                } catch (Exception localException7) {
                    localException7.printStackTrace();
                }
            }
            if (localCountingInputStream != null) {
                try {
                    localCountingInputStream.close();
                } catch (Exception localException8) {
                    localException8.printStackTrace();
                }
            }
            if (localByteArrayOutputStream != null) {
                try {
                    localByteArrayOutputStream.close();
                } catch (Exception localException9) {
                    localException9.printStackTrace();
                }
            }
            if (localHttpURLConnection != null) {
                localHttpURLConnection.disconnect();
            }
        }
        Object localObject2;
        // Reached only after the finally block has copied the body into arrayOfByte; a late cancel
        // still discards it.
        if (connectorHelper == null) {
            localObject2 = null;
        } else {
            if (cancelled) {
                localObject2 = connectorHelper.syncPaser(new byte[0]);
            } else {
                localObject2 = connectorHelper.syncPaser(arrayOfByte);
            }
        }
        return localObject2;
    }

    static {
        // The pending map is created here, at class load, together with the hostname verifier
        // taken from HttpsURLConnection's default at that moment.
        pendingDnsHosts = new HashMap();
        statusListener = null;
        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
