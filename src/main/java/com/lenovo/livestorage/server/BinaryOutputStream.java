package com.lenovo.livestorage.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Big-endian writer: int 4 bytes, long 8, string = int byte length + UTF-8 bytes (null as ""). */
public class BinaryOutputStream {

	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

	public void writeInt(int value) {
		writeBytes(ByteBuffer.allocate(4).putInt(value).array());
	}

	public void writeLong(long value) {
		writeBytes(ByteBuffer.allocate(8).putLong(value).array());
	}

	public void writeString(String value) {
		byte[] b = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		writeInt(b.length);
		writeBytes(b);
	}

	/** Raw bytes, no length. */
	public void writeBytes(byte[] b) {
		mOut.write(b, 0, b.length);
	}

	public byte[] toArrayBytes() {
		return mOut.toByteArray();
	}
}
