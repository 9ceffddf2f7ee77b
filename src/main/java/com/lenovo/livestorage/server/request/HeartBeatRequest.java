/*
 * Sends command 0x6003 with an empty body; parseResponseData reads only a result int, and
 * handleResponseOK passes the request to the listener if one was given.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Keep-alive from the client. */
public class HeartBeatRequest extends RequestSessionBase {
	public static final int RequestId = 0x6003;

	// response
	public int repResult;

	public HeartBeatRequest(HeartBeatRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	/**
	 * Nothing is written: the command id alone makes up the request.
	 */
	@Override
	public void gererateRequest(BinaryOutputStream out) {
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		// Only the result int is read, and parseResponseData returns true whatever its value.
		repResult = in.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		HeartBeatRequestListener listener = (HeartBeatRequestListener) getRequestListener();
		if (listener != null) {
			listener.onHeartBeatRequested(this);
		}
	}

	public interface HeartBeatRequestListener extends RequestBase.OnRequestListener {
		void onHeartBeatRequested(HeartBeatRequest request);
	}
}
