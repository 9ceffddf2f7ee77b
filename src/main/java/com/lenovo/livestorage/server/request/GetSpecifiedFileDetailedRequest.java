/*
 * Fetches one file's details with command 0x7006. gererateRequest writes reqTargetPath only, and
 * parseResponseData reads repResult and then parses a FileInfo record whatever repResult holds.
 * handleResponseOK passes the request object, with all its fields, to the listener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

/** The FileInfo of one file (repResult 1: no such file); mRecentFileInfo stays on the client. */
public class GetSpecifiedFileDetailedRequest extends RequestSessionBase {
	public static final int RequestId = 0x7006;

	// request
	public String reqTargetPath;
	public RecentFileInfo mRecentFileInfo;

	// response
	public int repResult;
	public FileInfo repFileInfo;

	public GetSpecifiedFileDetailedRequest(GetSpecifiedFileDetailedRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeString(reqTargetPath);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		// repFileInfo is replaced by a fresh object on each parse; when repResult is 1 its fields
		// hold whatever the record carried, so repResult has to be checked before they are used.
		repFileInfo = new FileInfo();
		ParseDataUtil.parseDataToFileInfo(in, repFileInfo);
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetSpecifiedFileDetailedRequestListener listener = (GetSpecifiedFileDetailedRequestListener) getRequestListener();
		if (listener != null) {
			listener.onSpecifiedFileDetailedGeted(this);
		}
	}

	public interface GetSpecifiedFileDetailedRequestListener extends RequestBase.OnRequestListener {
		void onSpecifiedFileDetailedGeted(GetSpecifiedFileDetailedRequest request);
	}
}
