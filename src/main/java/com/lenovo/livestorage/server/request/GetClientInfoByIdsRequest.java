/*
 * Sends a counted list of client ids and reads back a result code plus one client record per entry
 * the server returns. The request then goes to GetClientInfoByIdsRequestListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

/** The clients with the given ids. */
public class GetClientInfoByIdsRequest extends RequestSessionBase {
	public static final int RequestId = 0x8002;

	// request
	public List<String> reqClientIds;

	// response
	public int repResult;
	public List<ClientInfo> repClientInfos;

	public GetClientInfoByIdsRequest(GetClientInfoByIdsRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// reqClientIds must be non-null. For example, ids "a" and "bc" write count 2 and then 5
		// and 6 bytes; a null id goes out as an empty string.
		out.writeInt(reqClientIds.size());
		for (String s : reqClientIds) {
			out.writeString(s);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repClientInfos = new ArrayList<ClientInfo>();
		// The returned count drives the loop, not the number of ids asked for. Zero, a negative
		// count or a missing count all give an empty list.
		for (int i = in.readInt(); i > 0; i--) {
			ClientInfo info = new ClientInfo();
			ParseDataUtil.parseDataToClientInfo(in, info);
			repClientInfos.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetClientInfoByIdsRequestListener listener = (GetClientInfoByIdsRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetClientInfoByIdsSuccess(this);
		}
	}

	public interface GetClientInfoByIdsRequestListener extends RequestBase.OnRequestListener {
		void onGetClientInfoByIdsSuccess(GetClientInfoByIdsRequest request);
	}
}
