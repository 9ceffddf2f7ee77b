/*
 * Requests per-type file counts under command 0x7010. The request is one int, reqFileType, taken
 * from the FILE_TYPE_* constants. The response is a result code followed by a counted int array
 * stored in repcountList. The listener receives the request itself when handleResponseOK runs.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/**
 * @ClassName: GetNativeFileTypeDataRequest
 * @Description: 获取各种类型文件的数量, 包括图片、音频、视频、文档、我的云同步的备份文件
 */
public class GetNativeFileTypeDataRequest extends RequestSessionBase {
	public static final int RequestId = 0x7010;
	
	/*--- define file type ---*/
	public static final int FILE_TYPE_ALL = 0;
	/**
	 * Together with FILE_TYPE_ALL these are the values gererateRequest sends as reqFileType.
	 * FILE_TYPE_ALL and FILE_TYPE_ALL_FILE are distinct codes, 0 and 6.
	 */
	public static final int FILE_TYPE_PICTURE = 1;
	public static final int FILE_TYPE_MUSIC = 2;
	public static final int FILE_TYPE_VIDEO = 3;
	public static final int FILE_TYPE_DOCUMENT = 4;
	public static final int FILE_TYPE_MY_BACKUP = 5;
	public static final int FILE_TYPE_ALL_FILE = 6;

	/*--- request and response define ---*/
	// request
	public int reqFileType;

	// response
	public int repResult;
	public int[] repcountList;	// 文件总数

	public GetNativeFileTypeDataRequest(GetNativeFileTypeDataRequestListener listener) {
		super(listener);
	}


	/*--- implements RequestSessionBase's abstract method ---*/
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream outputStream) {
		outputStream.writeInt(reqFileType);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {

		repResult = inputStream.readInt();

		int repcountListLen = inputStream.readInt();
		// A count of 0 or less leaves repcountList unchanged, which is null on a first parse, so
		// the listener then sees null rather than an empty array.
		if(repcountListLen > 0){
			repcountList = new int[repcountListLen];
			for(int i = 0; i < repcountListLen; i ++){
				repcountList[i] = inputStream.readInt();
			}
		}

		return true;
	}

	@Override
	public void handleResponseOK() {
		GetNativeFileTypeDataRequestListener listener = (GetNativeFileTypeDataRequestListener) getRequestListener();
		if(listener != null){
			listener.onGetNativeFileTypeDataSuccess(this);
		}
	}

	public interface GetNativeFileTypeDataRequestListener extends RequestBase.OnRequestListener {
		void onGetNativeFileTypeDataSuccess(GetNativeFileTypeDataRequest request);
	}

}
