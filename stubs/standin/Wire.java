// Stand-in for the storage server (test/start use only): the wire's ints, longs and strings.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class Wire {
	/** Big-endian writer; a string is its UTF-8 byte length and bytes, null as length 0. */
	static final class Out {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Out i(int v) { b.write(v >>> 24); b.write(v >>> 16); b.write(v >>> 8); b.write(v); return this; }

		Out l(long v) { i((int) (v >>> 32)); return i((int) v); }

		Out s(String v) { return raw(v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_8), true); }

		Out raw(byte[] v, boolean withLength) {
			if (withLength) i(v.length);
			b.write(v, 0, v.length);
			return this;
		}

		byte[] bytes() { return b.toByteArray(); }
	}

	/** Reader that gives 0, "" or what is left past the end, never an exception. */
	static final class In {
		final ByteBuffer b;

		In(byte[] d) { b = ByteBuffer.wrap(d); }

		int i() { return b.remaining() >= 4 ? b.getInt() : 0; }

		long l() { return b.remaining() >= 8 ? b.getLong() : 0; }

		byte[] raw(int n) {
			byte[] r = new byte[Math.max(0, Math.min(n, b.remaining()))];
			b.get(r);
			return r;
		}

		String s() { return new String(raw(i()), StandardCharsets.UTF_8); }

		String[] list() {
			int n = Math.max(0, Math.min(i(), b.remaining() / 4));
			String[] r = new String[n];
			for (int k = 0; k < n; k++) r[k] = s();
			return r;
		}
	}
}
