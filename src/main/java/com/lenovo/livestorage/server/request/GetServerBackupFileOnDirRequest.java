/*
 * Builds and parses command 0x7002. gererateRequest writes search type, sort mode, client id,
 * start index and count in that order, and parseResponseData fills repResult and repFileInfoList
 * from the reply. handleResponseOK passes the whole request object to the listener, so the caller
 * reads both what it asked for and what came back from the same instance. The request fields must
 * be set before gererateRequest runs.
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

/** A page of one client's backup files of one type, sorted. */
public class GetServerBackupFileOnDirRequest extends RequestSessionBase {
	public static final int RequestId = 0x7002;

	// request
	public int reqSearchType;
	public int reqSortMode;
	public String reqClientId;
	public int reqStartIndex;
	public int reqCount;

	// response
	public int repResult;
	/**
	 * Null until parseResponseData runs; each parse then puts a new list here, which may be empty.
	 */
	public List<FileInfo> repFileInfoList;

	public GetServerBackupFileOnDirRequest(GetServerBackupFileOnDirRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeInt(reqSearchType);
		out.writeInt(reqSortMode);
		out.writeString(reqClientId);
		out.writeInt(reqStartIndex);
		out.writeInt(reqCount);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repFileInfoList = new ArrayList<FileInfo>();
		// The count comes first, then that many FileInfo records, each read by ParseDataUtil in
		// stream order; a count of zero or less leaves the list empty.
		for (int i = in.readInt(); i > 0; i--) {
			FileInfo info = new FileInfo();
			ParseDataUtil.parseDataToFileInfo(in, info);
			repFileInfoList.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetServerBackupFileOnDirRequestListener listener = (GetServerBackupFileOnDirRequestListener) getRequestListener();
		if (listener != null) {
			listener.onServerBackupFileGeted(this);
		}
	}

	public interface GetServerBackupFileOnDirRequestListener extends RequestBase.OnRequestListener {
		void onServerBackupFileGeted(GetServerBackupFileOnDirRequest request);
	}
}
