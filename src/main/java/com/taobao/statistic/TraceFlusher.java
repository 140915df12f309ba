/*
 * A lazily created singleton that only forwards flushes to TraceWriter and carries one mutable
 * logging flag that TraceEncoder reads. resetInstance drops the instance, so the next getInstance
 * starts again with logFriendly true.
 */
package com.taobao.statistic;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Flushes the buffered traces to the native layer, and holds whether traces are logged in the
 * readable form of EventLogParser (the default) or as raw lines.
 */
class TraceFlusher {
    private static TraceFlusher instance = null;
    private static ReentrantLock instanceLock = new ReentrantLock();

    /**
     * Read by TraceEncoder for every event; once turned off, it stays off until the instance is
     * reset.
     */
    boolean logFriendly = true;

    static TraceFlusher getInstance() {
        if (instance == null) {
            try {
                instanceLock.lock();
                if (instance == null) {
                    instance = new TraceFlusher();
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

    /**
     * force: the last flush, which also ends the write thread once its queue is written.
     */
    void flush(boolean force) {
        TraceWriter.getInstance().flushTraces(force);
    }

    void turnOffLogFriendly() {
        logFriendly = false;
    }
}
