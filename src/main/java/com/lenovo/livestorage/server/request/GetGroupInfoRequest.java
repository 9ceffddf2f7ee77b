/*
 * Requests the list of groups matching a file type, group type, client id and scenes, under
 * command 0x7008. The request fields are written in declaration order. The response is a result
 * code, a counted list of GroupInfo entries each filled by ParseDataUtil.parseDataToGroupInfo, and
 * a trailing server time. On success the listener receives the whole request and reads the rep
 * fields from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GetGroupInfoRequest
 * @Description: 通过服务器接口，查找文件夹列表，然后把它返回客户端
 */
public class GetGroupInfoRequest extends RequestSessionBase {
	public static final int RequestId = 0x7008;

	public static final String REQUEST_CLIENTID_ALL = "-1";

	/*--- request and response define ---*/

	// request
	public int reqFileType;
	public int reqGroupType;
	public String reqClientId;
	public String[] reqScene;

	// response
	public int repResult;
	public List<GroupInfo> repGroupInfoList;
	public long repServerTime;

	public GetGroupInfoRequest(GetGroupInfoRequestListener listener) {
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
		outputStream.writeInt(reqGroupType);
		outputStream.writeString(reqClientId);

		// With a null reqScene nothing follows the client id, whereas an empty array writes a
		// count of 0.
		if(reqScene != null){
			int len = reqScene.length;
			outputStream.writeInt(len);
			for(int i = 0; i < len; i ++){
				outputStream.writeString(reqScene[i]);
			}
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream inputStream) {
		repResult = inputStream.readInt();

		// A new list is made on every parse, so a listener that kept the previous list is
		// unaffected.
		repGroupInfoList = new ArrayList<GroupInfo>();
		int size = inputStream.readInt();
		for (int i = 0; i < size; i++) {
			GroupInfo groupInfo = new GroupInfo();
			ParseDataUtil.parseDataToGroupInfo(inputStream, groupInfo);
			repGroupInfoList.add(groupInfo);

		}

		// The server time comes after the last group, so it can only be read once every entry has
		// been consumed.
		repServerTime = inputStream.readLong();

		return true;
	}

	@Override
	public void handleResponseOK() {
		GetGroupInfoRequestListener listener = (GetGroupInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGroupInfoGeted(this);
		}
	}

	public interface GetGroupInfoRequestListener extends RequestBase.OnRequestListener {

		void onGroupInfoGeted(GetGroupInfoRequest request);
	}

}
