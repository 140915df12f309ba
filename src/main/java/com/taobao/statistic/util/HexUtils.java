package com.taobao.statistic.util;

import org.apache.commons.codec.binary.Hex;

public class HexUtils {

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String encodeHex(byte[] data) {
        return Hex.encodeHexString(data);
    }
}
