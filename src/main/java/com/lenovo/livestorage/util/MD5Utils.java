package com.lenovo.livestorage.util;

import java.security.MessageDigest;

/** Digests as lowercase hex of the UTF-8 bytes; null on error. */
public class MD5Utils {

	public static String SHA256Encrypt(String str) {
		return digest("SHA-256", str);
	}

	public static String stringMD5(String str) {
		return digest("MD5", str);
	}

	private static String digest(String algorithm, String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
