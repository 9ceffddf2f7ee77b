/*
 * Asks for free space with command 0x7007: gererateRequest writes only reqPath, and
 * parseResponseData reads a result int followed by a long. handleResponseOK passes the request
 * itself to the listener, which reads repResult and repDiskFreeSpace from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Free bytes of the server disk that holds a path. */
public class GetServerDiskFreeSpaceRequest extends RequestSessionBase {
	public static final int RequestId = 0x7007;

	// request
	public String reqPath;

	// response
	public int repResult;
	/**
	 * Read as a long, so values above about 2 GB fit; it is read whatever repResult holds.
	 */
	public long repDiskFreeSpace;

	public GetServerDiskFreeSpaceRequest(GetServerDiskFreeSpaceRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeString(reqPath);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repDiskFreeSpace = in.readLong();
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetServerDiskFreeSpaceRequestListener listener = (GetServerDiskFreeSpaceRequestListener) getRequestListener();
		if (listener != null) {
			listener.getServerDiskFreeSpaceSuccess(this);
		}
	}

	public interface GetServerDiskFreeSpaceRequestListener extends RequestBase.OnRequestListener {
		void getServerDiskFreeSpaceSuccess(GetServerDiskFreeSpaceRequest request);
	}
}
