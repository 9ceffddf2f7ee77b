/*
 * Fetches the files one device has uploaded since reqTime, under command 0x7011. gererateRequest
 * writes the time and then the client id. parseResponseData reads a result code, a counted list of
 * RecentUpLoadInfo entries and a new time from the server. If mRecentUpLoadFileDao is set, it then
 * saves the list and that time for the client, and handleResponseOK passes the request to the
 * listener.
 */
package com.lenovo.livestorage.server.request;

import android.view.View;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GetRecentShareFileListRequest
 * @Description: 获取指定设备最近备份的文件列表
 */
public class GetRecentShareFileListRequest extends RequestSessionBase {
	public static final int RequestId = 0x7011;

	public long reqTime; // 获取该时间点之后的文件列表
	public String reqClientId; // 设备ID
	public View itemView;
	public RecentUpLoadFileDao mRecentUpLoadFileDao;
	
	/*--- request and response define ---*/

	// response
	public int repResult;
	public List<RecentUpLoadInfo> repRecentUpLoadInfoList;
	public long repNewTime;

	public GetRecentShareFileListRequest(
			GetRecentShareFileListRequestListener listener) {
		super(listener);
	}

	/*--- implements RequestSessionBase's abstract method ---*/
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream outputStream) {
		// Time first, then client id: this order is the wire layout of the request.
		outputStream.writeLong(reqTime);
		outputStream.writeString(reqClientId);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {

		repResult = inputStream.readInt();

		// The list object is kept across parses and emptied each time, so a listener holding a
		// reference sees its contents replaced in place.
		if (repRecentUpLoadInfoList == null) {
			repRecentUpLoadInfoList = new ArrayList<RecentUpLoadInfo>();
		}

		repRecentUpLoadInfoList.clear();
		int size = inputStream.readInt();
		LogUtil.d("glg", "size : " + size + " repResult=" + repResult);
		for (int i = 0; i < size; i++) {
			RecentUpLoadInfo info = new RecentUpLoadInfo();
			ParseDataUtil.parseDataToRecentUpLoadInfo(inputStream, info);
			repRecentUpLoadInfoList.add(info);
		}

		// The new time comes after the list, so it can only be read after every entry has been
		// parsed.
		repNewTime = inputStream.readLong();

		// Both database writes run during parsing, before the listener is told. With no DAO the
		// response is kept only in memory on this request.
		if (mRecentUpLoadFileDao != null) {

			mRecentUpLoadFileDao.insertOrUpdate(repRecentUpLoadInfoList,
					reqClientId);
			// Stores repNewTime against this client, the same call
			// GetRecentBackupDeviceListRequest makes with -1L.
			mRecentUpLoadFileDao.insertOrUpdateUpLoadClient(reqClientId,
					repNewTime);
		}

		return true;
	}

	@Override
	public void handleResponseOK() {
		GetRecentShareFileListRequestListener listener = (GetRecentShareFileListRequestListener) getRequestListener();
		LogUtil.d("sendRequest", "handleResponseOK " + (listener == null));
		if (listener != null) {
			listener.onServerShareFileGeted(this);
		}
	}

	@Override
	public String toString() {
		return "GetRecentShareFileListRequest [reqTime=" + reqTime
				+ ", reqClientId=" + reqClientId + ", mRecentUpLoadFileDao="
				+ mRecentUpLoadFileDao + ", repResult=" + repResult
				+ ", repRecentUpLoadInfoList=" + repRecentUpLoadInfoList
				+ ", repNewTime=" + repNewTime + "]";
	}

	public interface GetRecentShareFileListRequestListener extends
			RequestBase.OnRequestListener {

		void onServerShareFileGeted(GetRecentShareFileListRequest request);
	}

}
