/*
 * encryptString and decryptString are inverses over the shared static key. Text becomes UTF-8
 * bytes, goes through the cipher and comes out as Base64, and decryption runs the same steps in
 * reverse. A new Cipher is made on each call, so the methods keep no state between calls.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, PKCS5 padding) over UTF-8 text, Base64 on the wire. The server uses the same key.
 */
public class BlowfishUtils {

	private static final SecretKeySpec KEY = new SecretKeySpec("doemo-club-key".getBytes(StandardCharsets.UTF_8), "Blowfish");

	public static String encryptString(String text) {
		if (text == null) return null;
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Encryption failures come out as IllegalStateException, whereas decryptString returns
			// null instead.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain text, or null for null and for text that isn't this key's ciphertext
	 */
	public static String decryptString(String text) {
		if (text == null) return null;
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			// Surrounding whitespace is trimmed first, because the basic Base64 decoder rejects
			// it, for example a trailing newline.
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
