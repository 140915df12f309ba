/*
 * Holds bytes in a fixed-size circular array between a writer and a reader. writePos and readPos
 * count total bytes written and read and never wrap. Their difference is the number of unread
 * bytes, and each counter modulo the capacity gives its array index. write stores at most the free
 * space and read returns at most the unread bytes. Each copies in up to two pieces when the data
 * crosses the end of the array.
 */
package com.taobao.statistic.util;

public class RingBuffer {
    private byte[] buffer;

    /**
     * As a long, this counter can pass Integer.MAX_VALUE total bytes. Only the difference from
     * readPos is cast to int, in getAvailable.
     */
    private long writePos = 0;

    private long readPos = 0;

    /**
     * -1 means open. A value of 0 or more means closed: remaining becomes 0, write stores nothing,
     * and read returns -1 once no unread bytes are left.
     */
    private long closed = -1;

    public RingBuffer(int capacity) {
        this.buffer = new byte[capacity];
    }

    private int getReadIndex() {
        return (int) (this.readPos % this.buffer.length);
    }

    private int getWriteIndex() {
        return (int) (this.writePos % this.buffer.length);
    }

    public int getAvailable() {
        return (int) (this.writePos - this.readPos);
    }

    public int getRemaining() {
        if (this.closed >= 0) {
            return 0;
        }
        else {
            // For example, capacity 8 with 5 unread bytes leaves 3 free.
            return this.buffer.length - this.getAvailable();
        }
    }

    public int getCapacity() {
        return this.buffer.length;
    }

    /**
     * Discards all unread bytes by moving the read counter up to the write counter.
     */
    public synchronized void flush() {
        this.readPos = this.writePos;
    }

    public synchronized int read(byte[] dest, int offset, int length) {
        int ret = -1;

        // While open, read runs even when nothing is unread, and then returns 0. It returns -1
        // only when the buffer is closed and drained.
        if ((this.closed < 0) || (this.readPos < this.writePos)) {
            int available = this.getAvailable();
            ret = Math.min(length, available);

            int remaining = ret;
            int curOffset = offset;
            while (remaining > 0) {
                // if looping around end of buffer, only read until end of buffer
                int count = Math.min(remaining, this.buffer.length - this.getReadIndex());
                System.arraycopy(this.buffer, this.getReadIndex(), dest, curOffset, count);

                this.readPos += count;
                remaining -= count;
                curOffset += count;
            }
        }

        return ret;
    }

    public synchronized int write(byte[] src, int offset, int length) {
        int ret = 0;

        // A zero length returns 0 without touching the counters. A request larger than the free
        // space is cut short, so callers must check the returned count.
        if ((this.closed < 0) && (length != 0)) {
            int available = this.getRemaining();
            ret = Math.min(length, available);

            int remaining = ret;
            int curOffset = offset;
            while (remaining > 0) {
                int writeIndex = this.getWriteIndex();

                // if looping around end of buffer, only write until end of buffer
                int count = Math.min(remaining, this.buffer.length - writeIndex);
                System.arraycopy(src, curOffset, this.buffer, writeIndex, count);

                this.writePos += count;
                remaining -= count;
                curOffset += count;
            }
        }

        return ret;
    }
}
