/*
 * Both modes share one routine that builds the key, makes the cipher and runs it in one pass; any
 * error is printed and gives null.
 */
package android.taobao.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (ECB, PKCS5 padding). The key bytes given are repeated to the 24 bytes the cipher
 * needs (callers pass an IMEI or IMSI). Returns null on failure.
 */
public class DESede {

	private static byte[] cipher(int mode, byte[] key, byte[] data) {
		try {
			byte[] k = new byte[24];
			// Repeats the key cyclically: a 15-byte key gives k[15] = key[0] up to k[23] = key[8];
			// an empty key throws, which ends in null.
			for (int i = 0; i < k.length; i++)
				k[i] = key[i % key.length];
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k)));
			return c.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] encryptMode(byte[] key, byte[] data) {
		return cipher(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decryptMode(byte[] key, byte[] data) {
		return cipher(Cipher.DECRYPT_MODE, key, data);
	}
}
