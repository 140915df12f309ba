/*
 * The calls must run in order: build the key with generateRSAPublicKey, store it in pubKey, then
 * call encrypt; encrypt throws while pubKey is null.
 */
package android.taobao.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;

/**
 * RSA encryption of the login password with the server's public key.
 */
public class RSAUtil {

	/** The key encrypt() uses; set from generateRSAPublicKey. */
	public static PublicKey pubKey;

	/** key: Base64 of an X.509 (SubjectPublicKeyInfo) DER RSA public key. */
	public static PublicKey generateRSAPublicKey(String key) throws Exception {
		// Base64 text is ASCII, so its bytes are taken as such before decoding.
		byte[] der = Base64.decodeBase64(key.getBytes(StandardCharsets.US_ASCII));
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/** RSA/ECB/PKCS1Padding of the UTF-8 text, as the ASCII bytes of its lower-case hex. */
	public static byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Hex doubles the length: a 1024-bit key gives 128 cipher bytes, so 256 hex characters;
		// with PKCS#1 padding the text's UTF-8 bytes must be at least 11 fewer than the key's
		// bytes.
		return Hex.encodeHexString(data).getBytes(StandardCharsets.US_ASCII);
	}
}
