package com.lenovo.livestorage.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Reader of what BinaryOutputStream writes. Past the end it gives 0, "" or what is left. */
public class BinaryInputStream {

	private final byte[] mData;
	private int mPos;

	public BinaryInputStream(byte[] data) {
		mData = data;
	}

	public int readInt() {
		return (int) readNumber(4);
	}

	public long readLong() {
		return readNumber(8);
	}

	private long readNumber(int n) {
		byte[] bytes = readBytes(n);
		long value = 0;
		for (int i = 0; bytes.length == n && i < n; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public String readString() {
		return new String(readBytes(readInt()), StandardCharsets.UTF_8);
	}

	/** Raw n bytes (fewer when the data ends). */
	public byte[] readBytes(int n) {
		n = Math.max(0, Math.min(n, mData.length - mPos));
		mPos += n;
		return Arrays.copyOfRange(mData, mPos - n, mPos);
	}
}
