/*
 * Sends a task id, the overwrite flag and a counted list of file records, and reads back a result
 * plus one upload record per file. When the reply arrives, fileListAddedSuccess receives the
 * request, and the listener reads repUploadInfos from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/** Registers files of a task for upload; one UploadFileInfo per file, in order (reqCover 1 = overwrite). */
public class AddUploadFileListRequest extends RequestSessionBase {
	public static final int RequestId = 0x7012;

	// request
	public String reqTaskId;
	public int reqCover;
	public List<FileInfo> fileInfoLsit;

	// response
	public int repResult;
	public List<UploadFileInfo> repUploadInfos;

	public AddUploadFileListRequest(AddUploadFileListListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// The field order is the wire format. A null task id goes out as length 0. fileInfoLsit
		// must be non-null because its size is written first; for example, 2 files write count 2
		// and then two records.
		out.writeString(reqTaskId);
		out.writeInt(reqCover);
		out.writeInt(fileInfoLsit.size());
		for (FileInfo info : fileInfoLsit) {
			ParseDataUtil.parseFileInfoToData(info, out);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repUploadInfos = new ArrayList<UploadFileInfo>();
		// The count drives the loop, so a count of 0, a negative count, or a body that ends before
		// the count (read as 0) all give an empty list, never null.
		for (int i = in.readInt(); i > 0; i--) {
			UploadFileInfo info = new UploadFileInfo();
			ParseDataUtil.parseDataToUploadFileInfo(in, info);
			repUploadInfos.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		AddUploadFileListListener listener = (AddUploadFileListListener) getRequestListener();
		if (listener != null) {
			listener.fileListAddedSuccess(this);
		}
	}

	public interface AddUploadFileListListener extends RequestBase.OnRequestListener {
		void fileListAddedSuccess(AddUploadFileListRequest request);
	}
}
