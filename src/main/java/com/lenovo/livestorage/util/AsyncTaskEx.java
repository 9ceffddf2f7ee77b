package com.lenovo.livestorage.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask contract on a parallel pool: onPreExecute on the calling thread, doInBackground on a
 * pool thread, onPostExecute or (when cancelled) onCancelled on the main looper.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private volatile boolean mCancelled;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public void cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
	}

	public AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = mCancelled ? null : doInBackground(params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mCancelled) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}
}
