/*
 * Creates a folder with command 0x700A: gererateRequest writes the new folder name and then the
 * target folder, and parseResponseData reads only repResult. handleResponseOK calls the listener
 * without looking at repResult, so the listener has to tell success from failure itself.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Creates a folder (repResult -13: path too long). */
public class NewCreateDirRequest extends RequestSessionBase {
	public static final int RequestId = 0x700A;

	// request
	public String reqNewDirName;
	public String reqTargetDir;

	// response
	public int repResult;

	public NewCreateDirRequest(NewCreateDirRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// The name goes before the target folder on the wire.
		out.writeString(reqNewDirName);
		out.writeString(reqTargetDir);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		NewCreateDirRequestListener listener = (NewCreateDirRequestListener) getRequestListener();
		if (listener != null) {
			listener.onNewCreateDirRequestSuccess(this);
		}
	}

	public interface NewCreateDirRequestListener extends RequestBase.OnRequestListener {
		void onNewCreateDirRequestSuccess(NewCreateDirRequest request);
	}
}
