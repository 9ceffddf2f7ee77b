// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One request run on a pool thread: its state, its cancel, and its callbacks on the main looper. */
public class HttpHandler<T> implements Runnable {
	/** value() is the stored number; FAILURE, CANCELLED and SUCCESS are final. */
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS;

		public int value() {
			return ordinal();
		}

		public static State valueOf(int value) {
			return value >= 0 && value < values().length ? values()[value] : null;
		}
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private final String mUrl;
	private final File mBody;
	private final int mTimeout;
	private final RequestCallBack<T> mCallBack;
	private final String[] mHeaders;
	private State mState = State.WAITING;
	private volatile HttpURLConnection mConnection;
	private File mTarget;

	/** Downloads url into target (GET). */
	public HttpHandler(String url, File target, boolean download, int timeout, RequestCallBack<T> callBack, String... headers) {
		// The download flag is ignored: a non-null target alone makes run take the GET download
		// path.
		this(url, (File) null, timeout, callBack, headers);
		mTarget = target;
	}

	/** Posts the file body to url; headers are name, value pairs. */
	public HttpHandler(String url, File body, int timeout, RequestCallBack<T> callBack, String... headers) {
		mUrl = url;
		mBody = body;
		mTimeout = timeout;
		mCallBack = callBack;
		mHeaders = headers;
	}

	public synchronized State getState() {
		return mState;
	}

	public void cancel() {
		if (to(State.CANCELLED)) {
			HttpURLConnection connection = mConnection;
			if (connection != null)
				connection.disconnect();
			post(() -> mCallBack.onCancelled());
		}
	}

	@Override
	public void run() {
		if (!to(State.STARTED))
			return;
		post(() -> mCallBack.onStart());
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			mConnection = connection;
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(mTimeout);
			for (int i = 0; i + 1 < mHeaders.length; i += 2)
				connection.setRequestProperty(mHeaders[i], mHeaders[i + 1] == null ? "" : mHeaders[i + 1]);
			if (mTarget != null) {
				int code = connection.getResponseCode();
				if (code >= 300)
					throw new HttpException(code, connection.getResponseMessage());
				long total = connection.getContentLengthLong(), done = 0;
				mTarget.getParentFile().mkdirs();
				File part = new File(mTarget.getPath() + ".part");
				try (InputStream in = connection.getInputStream(); OutputStream out = new java.io.FileOutputStream(part)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						final long loaded = done;
						if (!to(State.LOADING))
							throw new IOException("cancelled");
						// Posts onLoading for every chunk read, while xUtils throttles progress by
						// the callback's rate, 1000 ms unless set.
						post(() -> mCallBack.onLoading(total, loaded, false));
					}
				}
				part.renameTo(mTarget);
				if (to(State.SUCCESS))
					post(() -> mCallBack.onSuccess(new ResponseInfo<T>()));
				return;
			}
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			long total = mBody.length();
			connection.setFixedLengthStreamingMode(total);
			try (InputStream in = new FileInputStream(mBody); OutputStream out = connection.getOutputStream()) {
				byte[] buf = new byte[8192];
				long done = 0, last = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (now - last >= 300 || done == total) {
						last = now;
						final long loaded = done;
						if (!to(State.LOADING))
							throw new IOException("cancelled");
						post(() -> mCallBack.onLoading(total, loaded, true));
					}
				}
			}
			int code = connection.getResponseCode();
			if (code >= 300)
				throw new HttpException(code, connection.getResponseMessage());
			if (to(State.SUCCESS))
				post(() -> mCallBack.onSuccess(new ResponseInfo<T>()));
		} catch (Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.toString());
			if (to(State.FAILURE))
				post(() -> mCallBack.onFailure(error, error.getMessage()));
		} finally {
			if (mConnection != null)
				mConnection.disconnect();
		}
	}

	/** Moves to state unless a final state was reached. */
	private synchronized boolean to(State state) {
		if (mState.ordinal() >= State.FAILURE.ordinal())
			return false;
		mState = state;
		return true;
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
