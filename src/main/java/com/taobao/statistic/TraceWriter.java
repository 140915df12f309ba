/*
 * Collects trace records and the current session in two in-memory ring buffers, then hands them in
 * batches to a background WriteThread, which passes them to NDKIIPLayer. writeTrace frames each
 * record with a length prefix and asks WriteTraceStrategy whether the buffered data should be sent
 * first. writeSession replaces the stored session, sending any pending traces under the old
 * session before switching. flushTraces sends on demand; with force it also asks the thread to
 * drain its queue and stop. A batch is built only when both buffers hold data, and the session
 * stays stored after each send so later traces reuse it. All buffer work runs under the instance
 * monitor.
 */
package com.taobao.statistic;

import com.taobao.statistic.trace.strategy.WriteTraceStrategy;
import com.taobao.statistic.util.PackageEncoder;
import com.taobao.statistic.util.RingBuffer;

import java.util.concurrent.locks.ReentrantLock;

// internal writehelper class
class TraceWriter {
    /**
     * Created lazily under writeLock. The second null check stops two threads that both saw null
     * from building two writers.
     */
    private static TraceWriter instance = null;
    private static ReentrantLock writeLock = new ReentrantLock();

    private RingBuffer traceBuffer = null;
    private RingBuffer sessionBuffer = null;
    private WriteThread writeThread = null;

    private ModeListener listener = null;

    private WriteTraceStrategy strategy = null;

    static TraceWriter getInstance() {
        if (instance == null) {
            try {
                writeLock.lock();
                if (instance == null) {
                    instance = new TraceWriter();
                }
            } finally {
                writeLock.unlock();
            }
        }
        return instance;
    }

    TraceWriter() {
        traceBuffer = new RingBuffer(10240);
        sessionBuffer = new RingBuffer(2048);
        // Arguments in order: buffer limit 10240, size ratio 0.3, time threshold 60000 ms, local
        // file limit 6000 and count limit 20. All are positive and the ratio lies between 0 and 1,
        // so the strategy keeps every value.
        strategy = new WriteTraceStrategy(10240, 0.3, 60000, 6000, 20);
    }

    private synchronized void writeDataToCLayer(boolean force) {
        Logger.info("_writeDataToCLayer", "in");
        if (sessionBuffer.getAvailable() == 0) {
            Logger.info("WriteDataHelper",
                "Can't write data to clayer because Session is null.");
            return;
        }

        if (traceBuffer.getAvailable() == 0) {
            Logger.info("WriteDataHelper",
                "Skip write data to clayer because traces buffer is null.");
            return;
        }

        Logger.info("SessionBufferSize", sessionBuffer.getAvailable() + "");

        // 需要发送sessionBuffer
        byte[] sessionData = new byte[sessionBuffer.getAvailable()];
        sessionBuffer.read(sessionData, 0, sessionData.length);
        // The session bytes are copied out and the buffer emptied. writeSession(..., true) then
        // stores the same bytes again, so the session stays in place for the next batch.
        sessionBuffer.flush();
        writeSession(sessionData, true);

        // 复制buffer
        byte[] locatTraceBuffer = new byte[traceBuffer.getAvailable()];
        traceBuffer.read(locatTraceBuffer, 0, locatTraceBuffer.length);

        if (sessionData.length > 0 && locatTraceBuffer.length > 0) {
            // 建立和启动数据发送线程
            if (writeThread == null) {
                // The thread is created and started on the first batch only, and reused after
                // that.
                writeThread = new WriteThread(this);
                writeThread.setName("Usertrack:WriteTracesThread");
                writeThread.setDaemon(true);
                writeThread.start();
            }

            writeThread.enqueue(sessionData, locatTraceBuffer);

            // With force, exit first waits up to 100 ms for the thread, then marks it to stop once
            // its queue is drained. The notify below wakes it in either case.
            if (force && writeThread != null) {
                writeThread.exit(true);
            }

            synchronized (writeThread.lockObject) {
                writeThread.lockObject.notify();
                Logger.info("WriteTracesThread", "Notify");
            }
        } else {
            Logger.error("WriteDataHelper", "CircularBuffer read error.");
        }

    }

    void setListener(ModeListener l) {
        listener = l;
    }

    synchronized void writeSession(byte[] sessionData, boolean force) {
        if (sessionData == null || sessionData.length <= 0) {
            return;
        }

        // A forced call only fills an empty buffer. writeDataToCLayer empties the buffer before
        // storing the same bytes again, and any other forced call keeps the session already held.
        if(force && sessionBuffer.getAvailable()>0){
            return;
        }
        
        // If a session is already held and traces are pending, those traces are sent with the old
        // session first. With no pending traces, the old session is simply dropped.
        if (sessionBuffer.getAvailable() > 0) {
            if (force || traceBuffer.getAvailable() <= 0) {
                sessionBuffer.flush();
            } else {
                writeDataToCLayer(false);
            }
        }
        
        // When the buffer is too small it is replaced by one sized exactly to the new session: a
        // 3000-byte session replaces the 2048-byte buffer with one of 3000 bytes.
        if(sessionBuffer.getCapacity()<sessionData.length){
            sessionBuffer = new RingBuffer(sessionData.length);
        }
        
        if (sessionBuffer.getAvailable() > 0) {
            sessionBuffer.flush();
        }

        if (sessionBuffer.getAvailable() == 0) {
            sessionBuffer.write(sessionData, 0, sessionData.length);
        }
        Logger.info("writeSession", "Session Buffer Size:"+sessionBuffer.getAvailable());
    }

    /**
     * Called from the write thread after each successful write, as long as that thread is not
     * stopping.
     */
    void onWriteSuccess() {
        if (listener != null) {
            listener.doMode();
        }
    }

    synchronized void writeTrace(byte[] traceData) {
        if (traceData == null || traceData.length <= 0) {
            return;
        }

        int sizeToWrite = traceData.length;

        // The projected size counts the buffered bytes, the new record and 4 bytes for its length
        // prefix. The second argument is the local size that the strategy compares with its file
        // limit.
        strategy.update(sizeToWrite + 4
                + traceBuffer.getAvailable(), NDKIIPLayer.GetTracePackageSize());

        // A vote sends what is already buffered before this record is added, so the new record
        // starts the next batch. consumeVote also restarts the strategy's clock, so its time
        // checks measure the gap since the previous writeTrace.
        if (strategy.consumeVote()) {
            Logger.info("WriteDataHelper", "writeTraceStrategy.getVote[OK]");
            Logger.info("WriteDataHelper", strategy.getInfo());
            writeDataToCLayer(false);
        } else if (StatConfig.getInstance().isDebug()) {
            Logger.info("WriteDataHelper", strategy.getInfo());
        }

        byte[] packetLength = PackageEncoder.encodeLength(sizeToWrite);
        // If the length cannot be encoded, the record is dropped.
        if (packetLength == null)
            return;

        // Each record is stored as its encoded length followed immediately by its bytes.
        traceBuffer.write(packetLength, 0, packetLength.length);
        traceBuffer.write(traceData, 0, traceData.length);

    }

    void flushTraces(boolean force) {
        writeDataToCLayer(force);
    }

}
