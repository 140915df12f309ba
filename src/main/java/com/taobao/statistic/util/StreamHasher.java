/*
 * Computes the MD5 of everything an InputStream yields and returns it hex-encoded through
 * HexUtils. The stream is read to its end in 1024-byte chunks and is not closed here, so closing
 * it is the caller's job.
 */
package com.taobao.statistic.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * 基于摘要算法的流处理
 */
public class StreamHasher {

    public static String md5(InputStream input) throws IOException {
        return digest(input, "MD5");
    }

    private static String digest(InputStream input, String algorithm) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            byte[] data = new byte[1024];
            int len = input.read(data, 0, data.length);
            // Only -1 ends the loop. A read of 0 bytes adds nothing to the digest and reads again.
            while (len > -1) {
                md.update(data, 0, len);
                len = input.read(data, 0, data.length);
            }

            return HexUtils.encodeHex(md.digest());
        }
        catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked IllegalStateException, so callers of md5
            // only deal with IOException.
            throw new IllegalStateException("Security exception", e);
        }
    }
}
