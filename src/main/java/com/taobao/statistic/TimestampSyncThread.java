/*
 * Runs one background attempt to fetch the server time over HTTP GET and pass it to the owning
 * TimestampSync. Each failed request waits and is retried with the delay doubled. After a fixed
 * number of tries the thread gives up and marks StatConfig not ready. Any 200 response ends the
 * loop, whether or not it held a usable time. On exit the thread closes its HTTP connections and
 * clears the owner's syncThread, so startSync can launch a new one.
 */
package com.taobao.statistic;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.taobao.statistic.library.ResponseParser;

/**
 * 服务器时间同步线程
 */
class TimestampSyncThread extends Thread {
    private final String syncUrl = MtopTimestampRequests.buildTimestampUrl();
    private HttpParams httpParams = null;
    private HttpClient httpClient = null;
    private HttpGet httpGet = null;
    private HttpEntity httpEntity = null;
    private int retryDelay = 1000;
    private boolean stopped = false;

    final TimestampSync owner;

    public TimestampSyncThread(TimestampSync owner){
        super();
        this.owner = owner;
        httpParams = new BasicHttpParams();
        // With connect and read timeouts of 5 seconds, a stalled connect or read fails with an
        // IOException and falls into the retry path.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        // the JVM proxy setting (http.proxyHost) applies here as it does to HttpURLConnection
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        httpClient = client;
        httpGet = new HttpGet(syncUrl);
        Logger.info("TimestampUrl",syncUrl);
    }

    /**
     * The flag is checked only at the top of the loop, so a stop requested during a request or a
     * sleep takes effect after it ends.
     */
    public void setStopped(boolean stopped){
        this.stopped = stopped;
    }

    /** overwrite Thread */
    @Override
    public void run() {
        Logger.info("SyncTimestampThread", "Run");
        while (!stopped) {
            try {
                // An IOException, including a timeout, is reported and then retried in the same
                // way as a bad status.
                HttpResponse respone = httpClient.execute(httpGet);
                if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    httpEntity = respone.getEntity();
                    // An empty body or an unknown length (reported as -1) is skipped, yet the 200
                    // status still ends the loop below.
                    if (httpEntity.getContentLength() > 0L) {
                        InputStream ist = httpEntity.getContent();
                        if (ist != null) {
                            ByteArrayOutputStream received = new ByteArrayOutputStream();
                            byte[] chunk = new byte[4096];
                            // read until the declared length is reached or the stream ends
                            long remaining = httpEntity.getContentLength();
                            int count;
                            while (remaining > 0L && (count = ist.read(chunk, 0, (int) Math.min(chunk.length, remaining))) > 0) {
                                received.write(chunk, 0, count);
                                remaining -= count;
                            }
                            byte[] buffer = received.toByteArray();
                            if (buffer != null) {
                                String result = new String(buffer, 0, buffer.length, "UTF-8");
                                Log.i("CallBack", result);

                                if (ResponseParser.isSuccess(result)){
                                    JSONObject jsonObj = null;
                                    try {
                                        jsonObj = new JSONObject(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ExceptionReporter.reportException(e);
                                    }
                                    JSONObject jsonData = null;
                                    if (null != jsonObj && jsonObj.has("data")) {
                                        try {
                                            jsonData = jsonObj.getJSONObject("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ExceptionReporter.reportException(e);
                                        }
                                        if (null != jsonData && jsonData.has("t")) {
                                            // Falls back to the local clock if reading 't' fails,
                                            // which gives an offset near zero once applied.
                                            long time = System.currentTimeMillis();
                                            try {
                                                time = Long.parseLong(jsonData.getString("t"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ExceptionReporter.reportException(e);
                                            }
                                            owner.applyServerTime(time);

                                            Logger.info("getTimestamp", "Success");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                } else {
                    // A non-200 status does not end the loop; it falls through to the sleep and
                    // retry below.
                    Logger.info("GET", "Bad Request!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                ExceptionReporter.reportException(e);
            }
            try {
                Logger.info("SyncTimestampThread", "Sleep " + retryDelay);
                sleep(retryDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ExceptionReporter.reportException(e);
            }
            // The delays run 1, 2, 4, 8, 16, 32 and 64 seconds. The check after the 64-second
            // sleep is the first to see more than 32000, so the thread makes seven requests and
            // waits about 127 seconds in total before giving up.
            if (retryDelay > 32000) {
                StatConfig.getInstance().setReady(false);
                break;
            }
            retryDelay *= 2;
        }
        // This point is reached on success, on giving up, or after setStopped(true).
        httpClient.getConnectionManager().shutdown();
        owner.syncThread = null;
    }
}
