/*
 * Decides whether to upload, takes the package from NDKIIPLayer, posts it synchronously and
 * records the timings in UploadStatistics. doMode calls upload(false), which proceeds only on
 * Wi-Fi, while upload(true) ignores the network. The connector gets its URL from getApiUrl and
 * turns the reply into a Boolean through syncPaser; only a true reply counts as success, and only
 * then is the package released. upload(boolean) is synchronized, so uploads started through it run
 * one at a time, and lastUploadTime carries the gap between them.
 */
package com.taobao.statistic;

import android.content.Context;
import android.taobao.connector.ApiConnector;
import android.taobao.connector.ConnectorHelper;

import com.taobao.statistic.library.ResponseParser;
import com.taobao.statistic.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Uploads the trace package of the native layer to the gateway (api mtop.common.uploadResourceConfig)
 * through the framework's connector: a multipart form of the signed fields of
 * MtopTimestampRequests.buildUploadBody and the package as a file. A package the server took is
 * released.
 */
class UploadClient implements ModeListener, ConnectorHelper {
    private static final String UPLOAD_URL = "http://gateway.example/rest/api3.do?api=mtop.common.uploadResourceConfig";
    private static UploadClient instance = null;
    private static ReentrantLock instanceLock = new ReentrantLock();
    /**
     * Static and not cleared by resetInstance, so a disabled upload stays disabled across
     * instances.
     */
    private static boolean uploadDisabled = false;

    /**
     * Start time of the previous upload attempt; 0 before the first one, which reports the gap as
     * 0.
     */
    private long lastUploadTime = 0;

    static UploadClient getInstance() {
        if (instance == null) {
            try {
                instanceLock.lock();
                if (instance == null) {
                    instance = new UploadClient();
                }
            } finally {
                instanceLock.unlock();
            }
        }
        return instance;
    }

    static void resetInstance() {
        instance = null;
    }

    static void setUploadDisabled(boolean disabled) {
        uploadDisabled = disabled;
    }

    /**
     * After each write to the native layer: on Wi-Fi the traces go up at once, elsewhere they wait
     * for the upload service.
     */
    @Override
    public void doMode() {
        upload(false);
    }

    /**
     * force: upload on any network (the upload service). True when the package went up, or when
     * there is nothing to upload.
     */
    synchronized boolean upload(boolean force) {
        Context context = StatConfig.getInstance().getContext();
        // Refused when uploads are disabled, when there is no context yet, or, unless forced, when
        // the network is not Wi-Fi.
        if (uploadDisabled || context == null || (!force && !"Wi-Fi".equals(NetworkUtil.getAccessInfo(context)[0]))) {
            return false;
        }
        byte[] tracePackage = NDKIIPLayer.GetTracePackage();
        // A null package counts as failure, while an empty one counts as success without any
        // request.
        if (tracePackage == null) {
            return false;
        }
        return tracePackage.length == 0 || upload(tracePackage);
    }

    boolean upload(byte[] tracePackage) {
        long start = System.currentTimeMillis();
        UploadStatistics.getInstance().markUploadStart();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "multipart/form-data; boundary=android_BOUNDARY");
        // The connector calls back into getApiUrl and syncPaser; any result other than
        // Boolean.TRUE, including null, is a failure.
        boolean success = Boolean.TRUE.equals(new ApiConnector(StatConfig.getInstance().getContext(), null, this, null)
                .syncConnect(buildBody(tracePackage), headers));
        // Marked complete whether or not the request succeeded.
        UploadStatistics.getInstance().markUploadComplete();
        // The package is released only after a success; a negative release result is reported as
        // not clean, but the upload still counts as a success.
        boolean fileClean = success && NDKIIPLayer.ReleaseTracePackage() >= 0;
        // Gap example: attempts starting at 10000 ms and 70000 ms report 60000 for the second.
        UploadStatistics.reportUploadResult(tracePackage.length, System.currentTimeMillis() - start,
                lastUploadTime > 0 ? start - lastUploadTime : 0, success, fileClean);
        // Updated after every attempt, including failed ones.
        lastUploadTime = start;
        return success;
    }

    private static byte[] buildBody(byte[] tracePackage) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // The signed form fields come first, then the file part; the boundary must match the
            // one in the Content-Type header set in upload.
            body.write(MtopTimestampRequests.buildUploadBody().getBytes("UTF-8"));
            body.write(("--android_BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"resource.config\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(tracePackage);
            body.write("\r\n--android_BOUNDARY--\r\n".getBytes("UTF-8"));
        } catch (IOException e) {
            // On a write failure, whatever part of the body was already built is still returned
            // and sent.
            ExceptionReporter.reportException(e);
        }
        return body.toByteArray();
    }

    @Override
    public String getApiUrl() {
        return UPLOAD_URL;
    }

    /**
     * True when the server answered SUCCESS.
     */
    @Override
    public Object syncPaser(byte[] data) {
        try {
            // A null or empty reply is false without parsing; a decoding failure is false as well.
            return data != null && data.length > 0 && ResponseParser.isSuccess(new String(data, "UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }
}
