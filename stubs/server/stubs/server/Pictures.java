/*
 * Part of the replacement server (a stand-in for the app's server, which cannot be had): the bytes it
 * serves that are not JSON. Every picture is a tiny solid-colour PNG made here (the colour follows the
 * picture's address, so pictures differ and one picture keeps its colour at every size); a captcha is a
 * PNG showing its digits; the update package is a small empty zip file.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Pictures {
    private Pictures() {
    }

    /** 3x5 digit glyphs, one row of three bits per entry, top row first. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A colour of its own for a picture address: hue from the address, full saturation, mid value. */
    static int colourOf(String key) {
        int hue = (key.hashCode() & 0x7fffffff) % 360;
        int high = 217;
        int low = 98;
        int rise = low + (high - low) * (hue % 60) / 60;
        int fall = high - (high - low) * (hue % 60) / 60;
        int[][] sextants = {{high, rise, low}, {fall, high, low}, {low, high, rise},
                {low, fall, high}, {rise, low, high}, {high, low, fall}};
        int[] c = sextants[hue / 60];
        return c[0] << 16 | c[1] << 8 | c[2];
    }

    static byte[] solidPng(int width, int height, int rgb) {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, rgb);
        return png(width, height, pixels);
    }

    /** The digits of a captcha, dark on a light ground. */
    static byte[] captchaPng(String digits) {
        int scale = 5;
        int width = (digits.length() * 4 + 1) * scale;
        int height = 7 * scale;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xf4f0d8);
        for (int d = 0; d < digits.length(); d++) {
            int[] glyph = DIGITS[digits.charAt(d) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] & (4 >> col)) == 0) {
                        continue;
                    }
                    int x0 = (1 + d * 4 + col) * scale;
                    int y0 = (1 + row) * scale;
                    for (int y = y0; y < y0 + scale; y++) {
                        for (int x = x0; x < x0 + scale; x++) {
                            pixels[y * width + x] = 0x203050;
                        }
                    }
                }
            }
        }
        return png(width, height, pixels);
    }

    /** The update package: an empty zip archive (an end-of-central-directory record only). */
    static byte[] apk() {
        // A real Android package is a zip that holds at least a manifest and signing data, so
        // Android's package installer refuses this archive, which has no entries at all.
        byte[] zip = new byte[22];
        zip[0] = 'P';
        zip[1] = 'K';
        zip[2] = 5;
        zip[3] = 6;
        return zip;
    }

    private static byte[] png(int width, int height, int[] pixels) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int p = pixels[y * width + x];
                    row[1 + x * 3] = (byte) (p >> 16);
                    row[2 + x * 3] = (byte) (p >> 8);
                    row[3 + x * 3] = (byte) p;
                }
                deflater.write(row);
            }
            deflater.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = new byte[13];
            putInt(header, 0, width);
            putInt(header, 4, height);
            header[8] = 8; // bit depth
            header[9] = 2; // truecolour RGB
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
