/*
 * Holds the process-wide app and device settings in one lazily built instance. Device id, IMSI,
 * channel and user id are written through to the Depository store by their setters. Their getters
 * reload from that store while the field still holds its default, so these values survive a fresh
 * instance. App key, secret, context and the debug, ready, started and reset flags live only in
 * memory.
 */
package com.taobao.statistic;

import android.content.Context;

import java.util.concurrent.locks.ReentrantLock;

import com.taobao.statistic.library.Depository;
import com.taobao.statistic.util.StringUtils;

/**
 * 与应用和设备相关的配置信息
 */
class StatConfig {
    private static StatConfig instance = null;
    private static ReentrantLock instanceLock = new ReentrantLock();

    /**
     * '-' marks a device field that is not yet known; the getters below treat it like an empty
     * value and try the store.
     */
    private String deviceId = "-";
    private String imsi = "-";
    private String channel = "-";
    private String appKey = "-";
    private String appSecret = "-";
    private boolean started = false;
    private String userId = "";
    private boolean debug = false;
    private boolean ready = false;
    private Context context = null;
    private SessionInfo session = null;
    private boolean resetPending = false;
    private boolean enabled = true;

    private StatConfig() {
        session = new SessionInfo();
    }

    /**
     * Creates the instance under instanceLock on first use; the second null check stops a caller
     * that waited on the lock from building another one.
     */
    static StatConfig getInstance() {
        if (instance == null) {
            try {
                instanceLock.lock();
                if (instance == null) {
                    instance = new StatConfig();
                }
            } finally {
                instanceLock.unlock();
            }
        }
        return instance;
    }

    SessionInfo getSession() {
        if (session == null) {
            session = new SessionInfo();
        }
        return session;
    }

    Context getContext() {
        return context;
    }

    boolean isReady() {
        return ready;
    }

    String getUserId() {
        // Unlike the other store-backed fields, userId starts empty, and it is reloaded only when
        // empty, not when it holds '-'.
        if (StringUtils.isEmpty(this.userId)) {
            this.userId = Depository.getInstance().get("a");
        }
        return this.userId;
    }

    boolean isStarted() {
        return started;
    }

    void markStarted() {
        this.started = true;
    }

    String getChannel() {
        if (StringUtils.isEmpty(this.channel) || this.channel.equals("-")) {
            this.channel = Depository.getInstance().get("b");
        }
        return this.channel;
    }

    String getAppKey() {
        return this.appKey;
    }

    String getAppSecret() {
        return appSecret;
    }

    String getDeviceId() {
        // If the store has no entry, or one of 10 characters or fewer, deviceId stays '-' and the
        // lookup repeats on the next call.
        if (StringUtils.isEmpty(this.deviceId) || this.deviceId.equals("-")) {
            String tmpVCode = Depository.getInstance().get("c");
            // stored value carries a 10-character prefix
            if (!StringUtils.isEmpty(tmpVCode) && tmpVCode.length() > 10) {
                this.deviceId = tmpVCode.substring(10);
            }
        }
        return this.deviceId;
    }

    String getImsi() {
        if (StringUtils.isEmpty(this.imsi) || imsi.equals("-")) {
            // Uses the same prefix handling as getDeviceId, against the entry that setImsi writes.
            String tmpVCode = Depository.getInstance().get("d");
            if (!StringUtils.isEmpty(tmpVCode) && tmpVCode.length() > 10) {
                this.imsi = tmpVCode.substring(10);
            }
        }
        return this.imsi;
    }

    void setDebug(boolean debug) {
        this.debug = debug;
    }

    void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    boolean isDebug() {
        return this.debug;
    }

    void setUserId(String userId) {
        this.userId = userId;
        Depository.getInstance().put("a", this.userId);
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Only clears the pending flag; no other setting is touched.
     */
    void reset() {
        resetPending = false;
    }

    void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    void setChannel(String channel) {
        this.channel = channel;
        Depository.getInstance().put("b", this.channel);
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // Stored with a fixed 10-character prefix that getDeviceId strips with substring(10); the
        // field itself keeps the bare value.
        Depository.getInstance().put("c", "1564390812" + deviceId);
    }

    void setImsi(String imsi) {
        this.imsi = imsi;
        Depository.getInstance().put("d", "5m9d0x0fyf" + imsi);
    }
}
