/*
 * Lists the files and subfolders of one server directory under command 0x700F, a page at a time.
 * gererateRequest writes the sort mode, target directory, start index and count in that order.
 * parseResponseData reads a result code and a counted list of FileInfo entries, filled by
 * ParseDataUtil, into a list kept across calls. handleResponseOK gives the request to the
 * listener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GetServerShareFileOnDirRequest
 * @Description: 根据传入的路径来获取该文件夹下的文件和子文件夹，以及统计信息
 */
public class GetServerShareFileOnDirRequest extends RequestSessionBase {
	public static final int RequestId = 0x700F;

	/**
	 * Values for reqSortMode, with no constant for 2.
	 */
	public static final int SORT_MODE_NAME = 0;
	public static final int SORT_MODE_LAST_EDIT_TIME = 1;
	public static final int SORT_MODE_TYPE = 3;
	public static final int SORT_MODE_SIZE = 4;

	/*--- request and response define ---*/

	// request
	public int reqSortMode;
	public String reqTargetDir;
	public int reqStartIndex;
	public int reqCount;

	// response
	public int repResult;
	public List<FileInfo> repFileInfoList;

	public GetServerShareFileOnDirRequest(
			GetServerShareFileOnDirRequestListener listener) {
		super(listener);
	}

	/*--- implements RequestSessionBase's abstract method ---*/
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream outputStream) {
		outputStream.writeInt(reqSortMode);
		outputStream.writeString(reqTargetDir);
		outputStream.writeInt(reqStartIndex);
		outputStream.writeInt(reqCount);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {
		repResult = inputStream.readInt();
		// The list is created once and cleared on each parse, so it only ever holds the latest
		// page.
		if (repFileInfoList == null) {
			repFileInfoList = new ArrayList<FileInfo>();
		}

		repFileInfoList.clear();
		int size = inputStream.readInt();
		LogUtil.d("RequestSessionBase", "size : " + size + " repResult="
				+ repResult);
		// Each ParseDataUtil call consumes one entry's bytes, so the count must match what follows
		// or later reads fall out of step.
		for (int i = 0; i < size; i++) {
			FileInfo fileInfo = new FileInfo();
			ParseDataUtil.parseDataToFileInfo(inputStream, fileInfo);
			repFileInfoList.add(fileInfo);
		}

		return true;
	}

	@Override
	public void handleResponseOK() {
		GetServerShareFileOnDirRequestListener listener = (GetServerShareFileOnDirRequestListener) getRequestListener();
		// Logs true when no listener is registered, in which case no callback is made.
		LogUtil.d("sendRequest", "handleResponseOK " + (listener == null));
		if (listener != null) {
			listener.onServerShareFileGeted(this);
		}
	}

	public interface GetServerShareFileOnDirRequestListener extends
			RequestBase.OnRequestListener {

		void onServerShareFileGeted(GetServerShareFileOnDirRequest request);
	}
}
