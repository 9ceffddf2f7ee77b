/*
 * Lists one server folder with command 0x7001. gererateRequest writes sort mode, target folder,
 * start index and count in that order; parseResponseData reads repResult, an entry count and that
 * many FileInfo records into a new repFileInfoList. handleResponseOK hands the request object to
 * the listener, so results are read from its public fields.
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

/** A page of the files and folders in one server folder, sorted. */
public class GetServerFileOnDirRequest extends RequestSessionBase {
	public static final int RequestId = 0x7001;

	// request
	public int reqSortMode;
	public String reqTargetDir;
	public int reqStartIndex;
	public int reqCount;

	// response
	public int repResult;
	/**
	 * Null before the first parse; each parse replaces it with a new list, empty when the count
	 * read is zero or negative.
	 */
	public List<FileInfo> repFileInfoList;

	public GetServerFileOnDirRequest(GetServerFileOnDirRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeInt(reqSortMode);
		out.writeString(reqTargetDir);
		out.writeInt(reqStartIndex);
		out.writeInt(reqCount);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repFileInfoList = new ArrayList<FileInfo>();
		// The loop counts down from the count sent by the server, reading one FileInfo record per
		// pass in stream order.
		for (int i = in.readInt(); i > 0; i--) {
			FileInfo info = new FileInfo();
			ParseDataUtil.parseDataToFileInfo(in, info);
			repFileInfoList.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetServerFileOnDirRequestListener listener = (GetServerFileOnDirRequestListener) getRequestListener();
		if (listener != null) {
			listener.onServerFileGeted(this);
		}
	}

	public interface GetServerFileOnDirRequestListener extends RequestBase.OnRequestListener {
		void onServerFileGeted(GetServerFileOnDirRequest request);
	}
}
