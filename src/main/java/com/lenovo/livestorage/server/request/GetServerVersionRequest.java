/*
 * Command 0x6002 has no request body; parseResponseData reads a result int, the protocol version
 * code and the software version name, and handleResponseOK passes the request to the listener if
 * one was given.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** The server's protocol version (2) and software version; sent plain before Init. */
public class GetServerVersionRequest extends RequestSessionBase {
	public static final int RequestId = 0x6002;

	// response
	public int repResult;
	public int repProtocolVersionCode;
	public String repSoftwareVersionName;

	public GetServerVersionRequest(GetServerVersionRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	/**
	 * No fields are written; the command id alone makes up the request.
	 */
	@Override
	public void gererateRequest(BinaryOutputStream out) {
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		// The reply fields are read in a fixed order, so repProtocolVersionCode and
		// repSoftwareVersionName are filled whatever repResult holds.
		repResult = in.readInt();
		repProtocolVersionCode = in.readInt();
		repSoftwareVersionName = in.readString();
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetServerVersionRequestListener listener = (GetServerVersionRequestListener) getRequestListener();
		if (listener != null) {
			listener.onServerVersionGeted(this);
		}
	}

	public interface GetServerVersionRequestListener extends RequestBase.OnRequestListener {
		void onServerVersionGeted(GetServerVersionRequest request);
	}
}
