/*
 * Keeps the offset between the server clock and the device clock so callers can read an estimate
 * of server time. startSync launches at most one TimestampSyncThread at a time, and that thread
 * reports the server time through applyServerTime. Until that succeeds, the time getters return 0
 * or an empty string.
 */
package com.taobao.statistic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 获取服务器时间戳
 */
final class TimestampSync {
    private static TimestampSync instance = null;
    private static ReentrantLock instanceLock = new ReentrantLock();

    /** 客户端与服务器时间差 */
    private long timeOffset = 0;
    private ModeHandler listener = null;
    private boolean synced = false;

    TimestampSyncThread syncThread = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private TimestampSync() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    static TimestampSync getInstance() {
        if (instance == null) {
            try {
                instanceLock.lock();
                if (instance == null) {
                    instance = new TimestampSync();
                }
            } finally {
                instanceLock.unlock();
            }
        }
        return instance;
    }

    void applyServerTime(long t) {
        // Values at or below this fixed threshold are ignored, leaving any earlier offset in
        // place. If the server reports a time 500 ms ahead of the local clock, timeOffset becomes
        // +500 and each later read adds it.
        if (t > 1322100238899L) {
            Logger.info("Timestamp", "" + t);
            timeOffset = t - System.currentTimeMillis();
            synced = true;
            if (listener != null) {
                listener.doMode();
            }
        }
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Synchronized so two callers cannot both see no thread and start two. The thread clears
     * syncThread when it ends, which allows a later restart.
     */
    synchronized void startSync() {
        if (syncThread == null) {
            syncThread = new TimestampSyncThread(this);
            syncThread.setPriority(Thread.NORM_PRIORITY);
            syncThread.start();
        }
    }

    long getServerTimeMillis() {
        if (synced) {
            return System.currentTimeMillis() + timeOffset;
        } else {
            return 0L;
        }
    }

    String getServerTimeString() {
        if (synced) {
            Date d = new Date(System.currentTimeMillis() + timeOffset);
            return dateFormat.format(d);
        } else {
            return "";
        }
    }

    void setListener(ModeHandler eventHandler) {
        this.listener = eventHandler;
    }

    void setSyncStopped(boolean stopped) {
        if (syncThread != null) {
            syncThread.setStopped(stopped);
        }
    }

    boolean isValid(){
        return synced;
    }
}
