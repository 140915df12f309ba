package android.taobao.util;

/**
 * Base64 (encodeBase64 / decodeBase64, no line breaks), handed on to commons-codec.
 */
public class Base64 extends org.apache.commons.codec.binary.Base64 {
}
