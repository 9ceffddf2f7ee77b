/*
 * SHA256Encrypt and stringMD5 both delegate to digest; a null text also gives null, as its
 * exception is caught there.
 */
package com.lenovo.livestorage.util;

import java.security.MessageDigest;

/** Digests as lowercase hex of the UTF-8 bytes; null on error. */
public class MD5Utils {

	public static String SHA256Encrypt(String text) {
		return digest("SHA-256", text);
	}

	public static String stringMD5(String text) {
		return digest("MD5", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
				// %02x keeps leading zeros, so each byte gives two characters: 64 for SHA-256, 32
				// for MD5.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
