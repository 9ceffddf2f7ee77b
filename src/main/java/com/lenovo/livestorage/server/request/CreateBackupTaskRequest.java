/*
 * Sends the task type and reads back a result code and the new task's id, then passes the request
 * to CreateBackupTaskRequestListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Opens an upload task on the server. */
public class CreateBackupTaskRequest extends RequestSessionBase {
	public static final int RequestId = 0x700E;

	// request
	public int reqType;

	// response
	public int repResult;
	public String repTaskId;

	public CreateBackupTaskRequest(CreateBackupTaskRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// The whole body is this one 4-byte int.
		out.writeInt(reqType);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		// If the body ends after the result, readString reads a zero length, so repTaskId becomes
		// an empty string, not null.
		repResult = in.readInt();
		repTaskId = in.readString();
		return true;
	}

	@Override
	public void handleResponseOK() {
		CreateBackupTaskRequestListener listener = (CreateBackupTaskRequestListener) getRequestListener();
		if (listener != null) {
			listener.taskCreatedSuccess(this);
		}
	}

	public interface CreateBackupTaskRequestListener extends RequestBase.OnRequestListener {
		void taskCreatedSuccess(CreateBackupTaskRequest request);
	}
}
