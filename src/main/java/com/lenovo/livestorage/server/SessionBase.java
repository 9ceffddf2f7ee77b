package com.lenovo.livestorage.server;

/** A request that travels as one frame over the server's socket. */
public abstract class SessionBase extends RequestBase {

	public SessionBase(OnRequestListener listener) {
		super(listener);
	}

	public abstract int getSequenceId();

	public abstract int getCmdId();

	/** The whole frame; null when it cannot be made (no AES key yet). */
	public abstract byte[] toRequestBytes();

	/** Called on the main thread when the server's answer was parsed. */
	public void handleResponseOK() {
	}

	@Override
	protected boolean doRequest() {
		if (mServer == null || !mServer.isConnected()) {
			errorCode = REQUEST_ERROR_CODE_1;
			errorString = REQUEST_ERROR_STR_1;
			return false;
		}
		byte[] data = toRequestBytes();
		if (data == null) {
			errorCode = REQUEST_ERROR_CODE_2;
			errorString = REQUEST_ERROR_STR_2;
			return false;
		}
		if (!mServer.writeSocketData(data, this)) {
			errorCode = REQUEST_ERROR_CODE_3;
			errorString = REQUEST_ERROR_STR_3;
			return false;
		}
		return true;
	}
}
