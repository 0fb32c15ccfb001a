/*
 * Hashes strings with the JDK's MD5 digest and renders the bytes as hex text.
 */
package com.evsara.snsutils;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** MD5 of the string's UTF-8 bytes, e.g. "" gives "d41d8cd98f00b204e9800998ecf8427e". */
	public static String getMD5String(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return bufferToHex(md.digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	/** Two lower-case hex digits a byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0". */
	public static String bufferToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xf drops the sign bits Java adds: (byte) 0xa0 is -96, -96 >> 4 is -6,
			// and -6 & 0xf is 10, which gives 'a'.
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}
}
