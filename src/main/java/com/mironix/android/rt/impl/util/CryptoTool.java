/*
 * Supplies MD5 hex digests, Base64 text, the access-token checksum and symmetric encryption of
 * strings. encrypt and decrypt are inverses only for the same secret: encrypt writes the IV and
 * then the cipher text, and decrypt splits them again at IV_LENGTH.
 */
package com.mironix.android.rt.impl.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes, the request checksums and the encryption of the stored config files: AES-128/CBC with a
 * key from the SHA-256 of the secret, a random IV before the cipher text, all in one Base64 line.
 */
public class CryptoTool {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private CryptoTool() {
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String stringToMD5(String pInput) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(pInput.getBytes(UTF8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns negative bytes into 0 to 255, so %02x always gives two
			// digits; byte -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String toBase64(String pInput) {
		return Base64.encodeToString(pInput.getBytes(UTF8), Base64.NO_WRAP);
	}

	/**
	 * MD5 of project id, data checksum, purchase id, billing TAN and secret; null parts are left
	 * out.
	 */
	public static String calcAccessToken(String pSecret, long pProjectId, String pDataChecksum, String pPurchaseId,
			String pBillingTan) throws GeneralSecurityException {
		// Parts are joined without separators; id 42, checksum "ab", no purchase id, TAN "7" and
		// secret "s" hash the text "42ab7s".
		StringBuilder sb = new StringBuilder().append(pProjectId);
		for (String part : new String[] { pDataChecksum, pPurchaseId, pBillingTan, pSecret }) {
			if (part != null) {
				sb.append(part);
			}
		}
		return stringToMD5(sb.toString());
	}

	public static String encrypt(String pSecret, String pPlain) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV per call means that encrypting the same text twice gives different
		// output.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(pSecret), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(pPlain.getBytes(UTF8));
		// copyOf keeps the IV in front and pads with zeros to the full length, and arraycopy then
		// fills the bytes after the IV with the cipher text.
		byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(all, Base64.NO_WRAP);
	}

	/** Gives null for null input. */
	public static String decrypt(String pSecret, String pEncrypted) throws GeneralSecurityException {
		if (pEncrypted == null) {
			return null;
		}
		// The DEFAULT flag also accepts unwrapped input, so NO_WRAP output from encrypt decodes.
		byte[] all = Base64.decode(pEncrypted, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 decoded bytes are the IV; input shorter than that cannot be decrypted.
		cipher.init(Cipher.DECRYPT_MODE, key(pSecret), new IvParameterSpec(all, 0, IV_LENGTH));
		// A wrong secret usually shows up here as a padding failure thrown by doFinal.
		return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), UTF8);
	}

	private static SecretKeySpec key(String pSecret) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(pSecret.getBytes(UTF8));
		// Takes bytes 0 to 15 of the 32-byte digest, so the same secret always gives the same key.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
