/*
 * Renames with command 0x700B: gererateRequest writes the current path reqFileUrl and then
 * reqNewFileName, and parseResponseData reads only repResult. handleResponseOK calls the listener
 * without looking at repResult, so the listener tells success from failure.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Renames a file or folder (repResult -13: path too long). */
public class ReNameFileRequest extends RequestSessionBase {
	public static final int RequestId = 0x700B;

	// request
	public String reqFileUrl;
	public String reqNewFileName;

	// response
	public int repResult;

	public ReNameFileRequest(ReNameFileRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// Path before name, in the fixed order the reply side expects.
		out.writeString(reqFileUrl);
		out.writeString(reqNewFileName);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		ReNameFileRequestListener listener = (ReNameFileRequestListener) getRequestListener();
		if (listener != null) {
			listener.onReNameFileSuccess(this);
		}
	}

	public interface ReNameFileRequestListener extends RequestBase.OnRequestListener {
		void onReNameFileSuccess(ReNameFileRequest request);
	}
}
