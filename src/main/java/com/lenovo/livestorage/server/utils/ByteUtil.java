package com.lenovo.livestorage.server.utils;

public class ByteUtil {

	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	/** True when the bits of flag are all set in bits. */
	public static boolean checkType(int bits, int flag) {
		return (bits & flag) == flag;
	}
}
