/*
 * Sends a counted list of server paths to delete and passes the single result code to
 * DeleteFilesListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Deletes files and folders. */
public class DeleteFilesRequest extends RequestSessionBase {
	public static final int RequestId = 0x700C;

	// request
	public String[] reqFileUrlList;

	// response
	public int repResult;

	public DeleteFilesRequest(DeleteFilesListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// The array must be non-null. An empty array sends count 0, and a null entry goes out as
		// an empty path string.
		out.writeInt(reqFileUrlList.length);
		for (String s : reqFileUrlList) {
			out.writeString(s);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		// Any result value counts as a parsed reply, so the listener must check repResult.
		repResult = in.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		DeleteFilesListener listener = (DeleteFilesListener) getRequestListener();
		if (listener != null) {
			listener.onDeleteFilesRequestSuccess(this);
		}
	}

	public interface DeleteFilesListener extends RequestBase.OnRequestListener {
		void onDeleteFilesRequestSuccess(DeleteFilesRequest request);
	}
}
