/*
 * Watchdog thread that calls a listener once heartbeats stop arriving. Callers invoke
 * resetHeartBeatTime on each heartbeat, and start records the first timestamp. run wakes every two
 * seconds and compares the elapsed time with the 30-second limit. On timeout it notifies the
 * listener from this thread and cancels itself, so it fires at most once.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;

/**
*This is the thread running to check if heartbeat is ok. It notifies the listener once no heartbeat was reset for the whole heartbeat period.
 */
public class HeartBeatThread extends Thread {
	public static final String TAG = "Heart";

	private static final long HEARTBEAT_PERIOD = 30000;
	private static final long HEARTBEAT_CHECK_PERIOD = 2000;

	private HeartBeatThreadListener mListener;

	public interface HeartBeatThreadListener {
		void onHeartBeatFinished();
	}

	private volatile long mLastTime;
	private volatile boolean mIsCanncel;

	public HeartBeatThread(HeartBeatThreadListener listener, LiveStorageServer connector) {
		this.mListener = listener;

		setName(TAG);
	}

	public synchronized void stopHeartHeat() {
		LogUtil.d(TAG, "HeartBeatThread. heartbeat stop()");
		LogUtil.d("SOCKET", "HeartBeatThread. heartbeat stop()");
		mIsCanncel = true;
	}

	public boolean isHeartHeatStoped() {
		return mIsCanncel;
	}

	public synchronized void resetHeartBeatTime() {
		LogUtil.d(TAG, "HeartBeatThread.reset HeartBeat");
		mLastTime = System.currentTimeMillis();
	}

	@Override
	public synchronized void start() {
		LogUtil.d(TAG, "heartbeat start()");
		// Seeding mLastTime before the thread runs keeps the first check from measuring against
		// zero and timing out at once.
		resetHeartBeatTime();

		super.start();
	}

	@Override
	public void run() {
		long period = 0;
		while (!isHeartHeatStoped()) {
			try {
				Thread.sleep(HEARTBEAT_CHECK_PERIOD);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Rechecking after the sleep lets a stop issued during the sleep exit without
			// notifying the listener.
			if (isHeartHeatStoped()) {
				return;
			}
			period = System.currentTimeMillis() - mLastTime;
			LogUtil.d(TAG, "heartBeatThread . period=" + period);
			// Checks run two seconds apart, so detection can trail the 30-second limit by up to
			// about two seconds.
			if (period >= HEARTBEAT_PERIOD) {
				if (mListener != null) {
					mListener.onHeartBeatFinished();
				}
				stopHeartHeat();
			}
		}
	}

}
