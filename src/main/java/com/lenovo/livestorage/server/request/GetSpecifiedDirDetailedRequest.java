/*
 * Asks for details of one folder with command 0x7005: gererateRequest writes reqTargetDir, and
 * parseResponseData reads repResult, the total size as a long, the file and folder counts, then
 * one FileInfo record. handleResponseOK passes the filled request to the listener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

/** Size and counts of a folder, with its own FileInfo. */
public class GetSpecifiedDirDetailedRequest extends RequestSessionBase {
	public static final int RequestId = 0x7005;

	// request
	public String reqTargetDir;

	// response
	public int repResult;
	public long repSize;
	public int repFileCount;
	public int repFolderCount;
	public FileInfo repFileInfo;

	public GetSpecifiedDirDetailedRequest(GetSpecifiedDirDetailedRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeString(reqTargetDir);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		// The reply order is fixed as size, file count, folder count, then the FileInfo record;
		// reading them in another order would misalign every later field.
		repSize = in.readLong();
		repFileCount = in.readInt();
		repFolderCount = in.readInt();
		// A new FileInfo is made on each parse, so an object a listener got from an earlier parse
		// is left unchanged.
		repFileInfo = new FileInfo();
		ParseDataUtil.parseDataToFileInfo(in, repFileInfo);
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetSpecifiedDirDetailedRequestListener listener = (GetSpecifiedDirDetailedRequestListener) getRequestListener();
		if (listener != null) {
			listener.onSpecifiedDirDetailedGeted(this);
		}
	}

	public interface GetSpecifiedDirDetailedRequestListener extends RequestBase.OnRequestListener {
		void onSpecifiedDirDetailedGeted(GetSpecifiedDirDetailedRequest request);
	}
}
