/*
 * Background sweeper: once a second it copies the server's response list and passes each request
 * that has waited longer than its timeout period to removeRequestTimeout. It runs until
 * stopRequestTimeOut or an interrupt ends it.
 */
package com.lenovo.livestorage.server;

import java.util.ArrayList;
import java.util.List;

/** Every second, hands the requests waiting longer than their timeout period to the server. */
public class RequestTimeOutThread extends Thread {

	private final LiveStorageServer mServer;
	private volatile boolean mStoped;

	public RequestTimeOutThread(LiveStorageServer server) {
		mServer = server;
		setName("RequestTimeOut");
	}

	public boolean isRequestTimeOutStoped() {
		return mStoped;
	}

	public void stopRequestTimeOut() {
		mStoped = true;
	}

	@Override
	public void run() {
		while (!mStoped) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			List<RequestSessionBase> list;
			// Copying under the server's lock lets the loop call back into the server without
			// holding that lock.
			synchronized (mServer) {
				list = new ArrayList<RequestSessionBase>(mServer.getResponseList());
			}
			long now = System.currentTimeMillis();
			for (RequestSessionBase request : list) {
				long start = request.getRequestStartTime();
				long period = request.getRequestTimeoutPeriod();
				// A request without a start time or a period is skipped. With start 10000 and
				// period 5000, a request times out at now 15001 or later, and the one-second sweep
				// can find it up to a second late.
				if (start > 0 && period > 0 && now - start > period) {
					mServer.removeRequestTimeout(request);
				}
			}
		}
	}
}
