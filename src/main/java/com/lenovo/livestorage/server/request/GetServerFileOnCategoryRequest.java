/*
 * Requests a page of files of one media type under command 0x7003, filtered by client, group and
 * scenes and ordered by a sort mode. gererateRequest writes the six scalar fields in declaration
 * order and then the scenes with a count. parseResponseData reads a result code and a counted list
 * of FileInfo entries filled by ParseDataUtil. handleResponseOK passes the request to the
 * listener, which reads repFileInfoList from it.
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
 * @ClassName: GetServerFileOnCategoryRequest
 * @Description: 通过服务器接口，获取指定类型指定数量的文件列表
 */
public class GetServerFileOnCategoryRequest extends RequestSessionBase {
	public static final int RequestId = 0x7003;

	public static final String REQUEST_CLIENTID_ALL = "-1";

	/*--- request and response define ---*/

	// request
	public int reqMediaType;
	public int reqSortMode;
	public int reqStartIndex;
	public int reqCount;
	public String reqClientId;
	public String reqGroupId;
	public String[] reqScene;

	// response
	public int repResult;
	public List<FileInfo> repFileInfoList;

	public GetServerFileOnCategoryRequest(
			GetServerFileOnCategoryRequestListener listener) {
		super(listener);
		// Logs the hash code next to the sequence id that RequestSessionBase reports for this
		// request.
		LogUtil.d("SequenceId", "GetServerFileOnCategoryRequest hashCode="+hashCode()+" ClaassId="+getSequenceId());
	}

	/*--- implements RequestSessionBase's abstract method ---*/
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream outputStream) {

		outputStream.writeInt(reqMediaType);
		outputStream.writeInt(reqSortMode);
		outputStream.writeInt(reqStartIndex);
		outputStream.writeInt(reqCount);
		outputStream.writeString(reqClientId);
		outputStream.writeString(reqGroupId);

		// A null reqScene writes no count at all after the group id, whereas an empty array writes
		// 0.
		if (reqScene != null) {
			int len = reqScene.length;
			outputStream.writeInt(len);
			for (String scene : reqScene) {
				outputStream.writeString(scene);
			}
		}

	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {
		repResult = inputStream.readInt();

		// A new list is built on every parse, so the previous one is dropped rather than cleared.
		repFileInfoList = new ArrayList<FileInfo>();
		int size = inputStream.readInt();
		LogUtil.d("RequestSessionBase", "fileInfoList.size = "+size);
		for (int i = 0; i < size; i++) {
			FileInfo fileInfo = new FileInfo();
			ParseDataUtil.parseDataToFileInfo(inputStream, fileInfo);
			repFileInfoList.add(fileInfo);
		}

		return true;
	}

	
	
	@Override
	public void handleResponseOK() {
		GetServerFileOnCategoryRequestListener listener = (GetServerFileOnCategoryRequestListener) getRequestListener();
		if (listener != null) {
			listener.onServerFileGeted(this);
		}
	}

	public interface GetServerFileOnCategoryRequestListener extends
			RequestBase.OnRequestListener {

		void onServerFileGeted(GetServerFileOnCategoryRequest request);
	}

	/*--- others toString ---*/
	@Override
	public String toString() {
		String returnString = "GetServerFileOnCategoryRequest [reqMediaType="
				+ reqMediaType + ", reqSortMode=" + reqSortMode
				+ ", reqStartIndex=" + reqStartIndex + ", reqCount=" + reqCount
				+ ", reqClientId=" + reqClientId + ", reqGroupId=" + reqGroupId;

		if (reqScene != null) {
			// Scenes are appended with no separator or label, so reqGroupId "g" with scenes
			// {"a","b"} ends in "reqGroupId=gab]".
			for (String scence : reqScene) {
				returnString += scence;
			}
		}
		returnString += "]";
		return returnString;
	}

}
