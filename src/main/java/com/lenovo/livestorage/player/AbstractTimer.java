/*
 * Repeats a task on the main thread: startTimer schedules the first run one interval later, and
 * each run reposts itself until stopTimer removes the pending post.
 */
package com.lenovo.livestorage.player;

import android.content.Context;
import android.os.Handler;

/**
 * Runs a task on the main thread every time interval until stopped.
 */
public abstract class AbstractTimer implements Runnable {
	private final Handler mHandler;
	private int mTimeInterval = 1000;
	private Runnable mTask;

	public AbstractTimer(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setTimeInterval(int ms) {
		mTimeInterval = ms;
	}

	public void startTimer(Runnable task) {
		stopTimer();
		mTask = task;
		mHandler.postDelayed(this, mTimeInterval);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		mTask.run();
		// Reposting only after the task ends means a slow task stretches the real period beyond
		// mTimeInterval.
		mHandler.postDelayed(this, mTimeInterval);
	}
}
