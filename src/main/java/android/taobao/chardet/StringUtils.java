/*
 * Guesses the text encoding of a byte array in one pass. The pass treats UTF-8, Shift_JIS and
 * ISO-8859-1 as candidates and drops each one when a byte rules it out. Counts gathered along the
 * way then pick one name, falling back to the platform file.encoding.
 */
package android.taobao.chardet;

public final class StringUtils {
    public static final String GB2312 = "GB2312";
    public static final String SHIFT_JIS = "SJIS";

    private static final String PLATFORM_DEFAULT_ENCODING = System
            .getProperty("file.encoding");
    private static final String UTF8 = "UTF8";
    private static final String ISO88591 = "ISO8859_1";
    private static final String EUC_JP = "EUC_JP";
    /**
     * When true, any input that is still valid Shift_JIS is reported as SJIS before UTF-8 is even
     * considered.
     */
    private static final boolean ASSUME_SHIFT_JIS = SHIFT_JIS.equalsIgnoreCase(PLATFORM_DEFAULT_ENCODING)
            || EUC_JP.equalsIgnoreCase(PLATFORM_DEFAULT_ENCODING);

    private StringUtils() {
    }

    /**
     * bytes must be non-null because length is read first. An empty array returns ISO8859_1, or
     * SJIS on a Japanese platform, since nothing is ruled out or counted.
     */
    public static String guessEncoding(byte[] bytes) {
        // The length test needs more than three bytes, so an array of exactly the three marker
        // bytes goes through the scan instead.
        if (bytes.length > 3 && bytes[0] == (byte) 0xEF &&
                bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
            return UTF8;
        }
        int length = bytes.length;
        int i = 0;
        // Set once any UTF-8 lead byte appears. UTF-8 is returned only after a multibyte sequence,
        // so pure ASCII falls to the later rules.
        int doBreak = 0;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;

        int utf8BytesLeft = 0;
        // set when a C2/C3 lead byte is followed by a continuation byte of a Latin-1 character
        boolean utf8Latin1Pair = false;

        boolean sjisDoubleBytePrefix = false;
        int sjisKatakanaChars = 0;
        int sjisDoubleBytesChars = 0;

        while (i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8)) {

            int value = bytes[i] & 0xFF;

            if (value >= 0x80 && value <= 0xBF) {
                if (utf8BytesLeft > 0) {
                    utf8BytesLeft--;
                }
            } else {
                if (utf8BytesLeft > 0) {
                    canBeUTF8 = false;
                }
                if (value >= 0xC0 && value <= 0xFD) {
                    int valueCopy = value;
                    // Counts the 1 bits below the top bit to get the number of continuation bytes
                    // expected. For 0xE3 (11100011), bits 0x40 and 0x20 are set, which gives 2.
                    while ((valueCopy & 0x40) != 0) {
                        utf8BytesLeft++;
                        valueCopy <<= 1;
                    }
                    doBreak = 1;
                }
            }

            if ((value == 194 || value == 195) && i < length - 1) {
                int nextValue = bytes[i + 1] & 0xFF;
                if (nextValue <= 0xBF
                        && (value == 194 && nextValue >= 0xA0 ||
                        value == 195 && nextValue >= 0x80)) {
                    utf8Latin1Pair = true;
                }
            }
            if (value == 0x7F || value >= 0x80 && value <= 0x9F) {
                canBeISO88591 = false;
            }

            if (value >= 0xA1 && value <= 0xDF && !sjisDoubleBytePrefix) {
                sjisKatakanaChars++;
            }

            if (!sjisDoubleBytePrefix && (value >= 0xF0 && value <= 0xFF ||
                    value == 0x80 || value == 0xA0)) {
                canBeShiftJIS = false;
            }

            // A lead byte opens a pair, and its next byte must be 0x40 to 0xFC. A lead-range byte
            // met while a pair is open is taken as the trail and closes it.
            if (value >= 0x81 && value <= 0x9F ||
                    value >= 0xE0 && value <= 0xEF) {
                if (sjisDoubleBytePrefix) {
                    sjisDoubleBytePrefix = false;
                } else {
                    sjisDoubleBytePrefix = true;
                    if (i >= bytes.length - 1) {
                        canBeShiftJIS = false;
                    } else {
                        int nextValue = bytes[i + 1] & 0xFF;
                        if (nextValue < 0x40 || nextValue > 0xFC) {
                            canBeShiftJIS = false;
                        } else {
                            sjisDoubleBytesChars++;
                        }
                    }
                }
            } else {
                sjisDoubleBytePrefix = false;
            }

            i++;
        }

        if (utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }


        String result = PLATFORM_DEFAULT_ENCODING;
        if (canBeShiftJIS && ASSUME_SHIFT_JIS) {
            result = SHIFT_JIS;
        } else {
            if (canBeUTF8 && doBreak == 1) {
                result = UTF8;
            } else if (canBeShiftJIS && (sjisDoubleBytesChars >= 3
                    || sjisKatakanaChars * 20 > length)) {
                result = SHIFT_JIS;
            } else if (!utf8Latin1Pair && canBeISO88591) {
                result = ISO88591;
            }
        }

        return result;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}
