/*
 * Fetches backup statistics for one client under command 0x7009. The request carries only the
 * client id. The response is a result code followed by two counted int arrays, new backup file
 * numbers and then total file numbers. handleResponseOK passes the request itself to the listener,
 * which reads both arrays from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/**
 * @ClassName: GetNativeClientBackupDataRequest
 * @Description: 获取设备自动备份的云同步文件夹的统计信息
 */
public class GetNativeClientBackupDataRequest extends RequestSessionBase {
	public static final int RequestId = 0x7009;

	/*--- request and response define ---*/

	// request
	public String reqClinentId;

	// response
	public int repResult;
	public int[] repNewBackupFileNumList; // 新的备份文件个数
	public int[] repFileNumList;// 文件总数

	public GetNativeClientBackupDataRequest(GetNativeClientBackupDataRequestListener listener) {
		super(listener);
	}


	/*--- implements RequestSessionBase's abstract method ---*/
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream outputStream) {
		outputStream.writeString(reqClinentId);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {

		repResult = inputStream.readInt();

		// A count of 0 or less allocates nothing, so the array stays null on a first parse and the
		// next int read is the second array's count.
		int repNewBackupFileNumLen = inputStream.readInt();
		if(repNewBackupFileNumLen > 0){
			repNewBackupFileNumList = new int[repNewBackupFileNumLen];
			for(int i = 0; i < repNewBackupFileNumLen; i ++){
				repNewBackupFileNumList[i] = inputStream.readInt();
			}
		}

		// Same layout as the first array. For example, a first count of 2 and a second of 3 means
		// seven ints follow the result: 2, two values, 3, three values.
		int repFileNumListLen = inputStream.readInt();
		if(repFileNumListLen > 0){
			repFileNumList = new int[repFileNumListLen];
			for(int i = 0; i < repFileNumListLen; i ++){
				repFileNumList[i] = inputStream.readInt();
			}
		}

		return true;
	}

	@Override
	public void handleResponseOK() {
		GetNativeClientBackupDataRequestListener listener = (GetNativeClientBackupDataRequestListener) getRequestListener();
		if(listener != null){
			listener.onGetNativeClientBackupDataSuccess(this);
		}
	}

	public interface GetNativeClientBackupDataRequestListener extends RequestBase.OnRequestListener {
		void onGetNativeClientBackupDataSuccess(GetNativeClientBackupDataRequest request);
	}

}
