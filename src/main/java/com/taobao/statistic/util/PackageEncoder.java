/*
 * Builds the length prefix written before each trace.
 */
package com.taobao.statistic.util;

public class PackageEncoder {

    /**
     * The 4-byte big-endian length that heads each trace in the trace buffer; null for a negative
     * length.
     */
    public static byte[] encodeLength(int length) {
        if (length < 0) {
            return null;
        }
        // Most significant byte first, e.g. 300 (0x12C) gives {0, 0, 1, 44}.
        return new byte[] { (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length };
    }
}
