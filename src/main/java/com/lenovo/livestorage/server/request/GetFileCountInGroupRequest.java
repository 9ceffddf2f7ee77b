/*
 * Asks the server, under command 0x701B, how many files in one group match a set of scenes.
 * gererateRequest writes the group id followed by a scene count and each scene. parseResponseData
 * reads back a result code and the count, and handleResponseOK hands those two ints to the
 * onGetFileCountListener given to the constructor.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/**
 * @ClassName: GetFileCountInGroupRequest
 * @Description: 通过服务器接口，获取某个分组里面指定类型的文件个数
 */
public class GetFileCountInGroupRequest extends RequestSessionBase {
	public static final int RequestId = 0x701B;

	/*--- request and response define ---*/

	// request
	public String reqGroupId;
	public String[] reqScene;

	// response
	public int repResult;
	public int repCount;
	
	public static final int REQUEST_SUCCESS = 0;
	public static final int REQUEST_FAILED = 1;

	public GetFileCountInGroupRequest(onGetFileCountListener listener) {
		super(listener);
	}

	/*--- implements RequestSessionBase's abstract method ---*/
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream outputStream) {
		outputStream.writeString(reqGroupId);
		// A null and an empty scene array both send a count of 0 with no strings after it.
		if (reqScene != null && reqScene.length != 0) {
			outputStream.writeInt(reqScene.length);
			for (String scene : reqScene) {
				outputStream.writeString(scene);
			}
		} else {
			outputStream.writeInt(0);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {
		// The response is two ints in this order, result then count, and this method never reports
		// a parse failure.
		repResult = inputStream.readInt();
		repCount = inputStream.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		onGetFileCountListener listener = (onGetFileCountListener) getRequestListener();
		if (listener != null) {
			listener.onGetCount(repResult, repCount);
		}
	}

	/*--- toString ---*/
	@Override
	public String toString() {
		// Each scene is followed by a comma, so {"a","b"} prints as "a,b,". With no scenes the
		// field prints empty.
		String scence = "";
		if (reqScene != null && reqScene.length != 0) {
			StringBuilder builder = new StringBuilder();
			for (String s : reqScene) {
				builder.append(s).append(",");
			}
			scence = builder.toString();
		}
		return "GetFileCountInGroupRequest reqGroupId = " + reqGroupId + ",reqScence = " + scence;
	}

	public interface onGetFileCountListener extends RequestBase.OnRequestListener {
		void onGetCount(int resultCode, int count);
	}

}
