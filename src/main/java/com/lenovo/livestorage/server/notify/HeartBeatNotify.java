/*
 * Keep-alive notification with an empty body; its listener sees each heartbeat, and the reply is
 * the base class's feedback frame.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.NotifySessionBase;

/** The server's keep-alive; answered with sendFeedback(). */
public class HeartBeatNotify extends NotifySessionBase {
	public static final int RequestId = 0x9002;

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream in) {
		// With nothing to read, parsing cannot fail and always reports success.
		return true;
	}

	public interface HeartBeatNotifyListener extends LiveStorageServer.LiveStorageNotifyListener {
		void onHeartBeatNotified(HeartBeatNotify notify);
	}
}
