/*
 * Asks the server to copy or move the listed paths into reqTargetDir and reports the single result
 * code to CopyOrMoveFilesListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Copies (0) or moves (1) files into a folder (repResult -10: no space, -13: path too long). */
public class CopyOrMoveFilesRequest extends RequestSessionBase {
	public static final int RequestId = 0x700D;

	// request
	public String reqTargetDir;
	public int reqOperationType;
	public String[] reqFileUrlList;

	// response
	public int repResult;

	public CopyOrMoveFilesRequest(CopyOrMoveFilesListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// The body is the target dir string, the operation int, the path count, then each path.
		// For example, target "/a" with paths "x" and "yz" makes 6+4+4+5+6 = 25 bytes. A null path
		// goes out as an empty string.
		out.writeString(reqTargetDir);
		out.writeInt(reqOperationType);
		out.writeInt(reqFileUrlList.length);
		for (String s : reqFileUrlList) {
			out.writeString(s);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		// Parsing accepts any value, so the listener must check repResult itself, for example for
		// -10.
		repResult = in.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		CopyOrMoveFilesListener listener = (CopyOrMoveFilesListener) getRequestListener();
		if (listener != null) {
			listener.onCopyOrMoveFilesRequestSuccess(this);
		}
	}

	public interface CopyOrMoveFilesListener extends RequestBase.OnRequestListener {
		void onCopyOrMoveFilesRequestSuccess(CopyOrMoveFilesRequest request);
	}
}
