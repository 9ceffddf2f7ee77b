/*
 * Fetches a page of one folder's entries with command 0x7004. gererateRequest writes only
 * reqTargetDir, reqStartIndex and reqCount, and parseResponseData fills repResult and a new
 * repFileInfoList. handleResponseOK gives the listener this same object, so startDirPath, set by
 * the caller and never written or read here, is still on it in the callback.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/** A page of all entries of one folder (startDirPath stays on the client). */
public class GetSpecifiedDirAllFileRequest extends RequestSessionBase {
	public static final int RequestId = 0x7004;

	// request
	public String reqTargetDir;
	public int reqStartIndex;
	public int reqCount;
	public String[] startDirPath;

	// response
	public int repResult;
	/**
	 * Null until parseResponseData runs.
	 */
	public List<FileInfo> repFileInfoList;

	public GetSpecifiedDirAllFileRequest(GetSpecifiedDirAllFileRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeString(reqTargetDir);
		out.writeInt(reqStartIndex);
		out.writeInt(reqCount);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repFileInfoList = new ArrayList<FileInfo>();
		// One FileInfo per pass, read in the order the server sent them; a zero or negative count
		// gives an empty list.
		for (int i = in.readInt(); i > 0; i--) {
			FileInfo info = new FileInfo();
			ParseDataUtil.parseDataToFileInfo(in, info);
			repFileInfoList.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetSpecifiedDirAllFileRequestListener listener = (GetSpecifiedDirAllFileRequestListener) getRequestListener();
		if (listener != null) {
			listener.onSpecifiedDirAllFileGeted(this);
		}
	}

	public interface GetSpecifiedDirAllFileRequestListener extends RequestBase.OnRequestListener {
		void onSpecifiedDirAllFileGeted(GetSpecifiedDirAllFileRequest request);
	}
}
