package net.ixleria.mobilelibrary.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密
 * An instance encrypts with DES (ECB, PKCS5 padding) under the first 8 bytes of the given key
 * and carries the cipher text as Base64. The static encryptBASE64 only Base64-encodes.
 */
public class DESEncryptionAndDecryptionUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	/**
	 * Each cipher is set up once and reused. A Cipher keeps state between calls, which is why
	 * encrypt and decrypt are synchronized.
	 */
	private final Cipher mEncryptCipher;
	private final Cipher mDecryptCipher;

	/**
	 * @param key the key string; DES uses its first 8 bytes (UTF-8), so it must have at least 8
	 */
	public DESEncryptionAndDecryptionUtil(String key) throws Exception {
		// DESKeySpec takes the first 8 bytes of the UTF-8 key, so a key shorter than 8 bytes
		// throws here, and keys that share their first 8 bytes give the same cipher.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes(UTF_8));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		mEncryptCipher = Cipher.getInstance(ALGORITHM);
		mEncryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		mDecryptCipher = Cipher.getInstance(ALGORITHM);
		mDecryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
	}

	/**
	 * 加密
	 * @param plain text to encrypt
	 * @return Base64 of the DES cipher text of the UTF-8 bytes
	 */
	public synchronized String encrypt(String plain) throws Exception {
		// PKCS5 pads up to the next multiple of 8, so 5 bytes give 8 cipher bytes and 8 bytes give
		// 16. Base64 of 16 bytes is 24 characters.
		byte[] encrypted = mEncryptCipher.doFinal(plain.getBytes(UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * 解密
	 * @param encrypted a string made by encrypt; an empty string gives an empty string
	 */
	public synchronized String decrypt(String encrypted) throws Exception {
		if (encrypted.length() == 0) {
			return "";
		}
		// Input that is not Base64, or whose bytes are not a multiple of 8 or end in bad padding,
		// throws rather than returning text.
		byte[] plain = mDecryptCipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
		return new String(plain, UTF_8);
	}

	/**
	 * Base64 of the UTF-8 bytes of the text, on one line; null gives "".
	 */
	public static String encryptBASE64(String plain) {
		if (plain == null) {
			return "";
		}
		return Base64.encodeToString(plain.getBytes(UTF_8), Base64.NO_WRAP);
	}
}
