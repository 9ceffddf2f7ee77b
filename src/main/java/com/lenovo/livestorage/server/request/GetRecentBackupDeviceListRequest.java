/*
 * Fetches the list of devices that recently backed up, under command 0x7000, and the request has
 * no body. parseResponseData reads a result code and a counted list of ClientInfo entries filled
 * by ParseDataUtil. When mRecentUpLoadFileDao is set, it records each device id through the DAO as
 * the entries are read. handleResponseOK then gives the request to the listener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GetRecentBackupDeviceListRequest
 * @Description: 获取最近备份的设备列表
 */
public class GetRecentBackupDeviceListRequest extends RequestSessionBase {
	public static final int RequestId = 0x7000;
	private static final String TAG = GetRecentBackupDeviceListRequest.class
			.getSimpleName();

	/**
	 * Optional, and it must be set before the response is parsed, because the database writes
	 * happen inside parseResponseData and are skipped while it is null.
	 */
	public RecentUpLoadFileDao mRecentUpLoadFileDao;
	
	/*--- request and response define ---*/

	// request  no request params

	// response
	public int repResult;
	public List<ClientInfo> repRecentBackupClientInfoList; // 最近更新文件的设备列表

	public GetRecentBackupDeviceListRequest(
			GetRecentBackupDeviceListRequestListener listener) {
		super(listener);
	}

	/*--- implements RequestSessionBase's abstract method ---*/
	@Override
	public int getCmdId() {
		return RequestId;
	}

	/**
	 * Nothing is written because this command carries no parameters.
	 */
	@Override
	public void gererateRequest(BinaryOutputStream outputStream) {

	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {

		LogUtil.d(TAG, " parseResponseData stat ");

		repResult = inputStream.readInt();

		// The list is reused and emptied, so after a parse it holds only the devices from the
		// latest response.
		if (repRecentBackupClientInfoList == null) {
			repRecentBackupClientInfoList = new ArrayList<ClientInfo>();
		} else {
			repRecentBackupClientInfoList.clear();
		}

		int len = inputStream.readInt();
		for (int i = 0; i < len; i++) {
			ClientInfo info = new ClientInfo();
			ParseDataUtil.parseDataToClientInfo(inputStream, info);// 解析出来info

			if (mRecentUpLoadFileDao != null) {
				// Passes -1L as the second argument, the slot that GetRecentShareFileListRequest
				// fills with the server's repNewTime.
				mRecentUpLoadFileDao.insertOrUpdateUpLoadClient(info.id,
						-1L);
			}

			repRecentBackupClientInfoList.add(info);
		}

		LogUtil.d(TAG, " parseResponseData end ");

		return true;
	}

	@Override
	public void handleResponseOK() {
		GetRecentBackupDeviceListRequestListener listener = (GetRecentBackupDeviceListRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetRecentBackupDeviceListSuccess(this);
		}
	}

	public interface GetRecentBackupDeviceListRequestListener extends
			RequestBase.OnRequestListener {

		void onGetRecentBackupDeviceListSuccess(
				GetRecentBackupDeviceListRequest request);
	}
}
