/*
 * Queries every client the server knows, with an empty body, and reads back a result code plus a
 * counted list of client records. The request then reaches GetAllClientInfoRequestListener
 * carrying repClientsInfo.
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

/** All clients known to the server. */
public class GetAllClientInfoRequest extends RequestSessionBase {
	public static final int RequestId = 0x8001;

	// response
	public int repResult;
	public List<ClientInfo> repClientsInfo;

	public GetAllClientInfoRequest(GetAllClientInfoRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	/**
	 * Writes nothing, since this query has no arguments.
	 */
	@Override
	public void gererateRequest(BinaryOutputStream out) {
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repClientsInfo = new ArrayList<ClientInfo>();
		// Each pass decodes one record into a new ClientInfo. A zero or negative count, or a body
		// that ends before the count, leaves the list empty rather than null.
		for (int i = in.readInt(); i > 0; i--) {
			ClientInfo info = new ClientInfo();
			ParseDataUtil.parseDataToClientInfo(in, info);
			repClientsInfo.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetAllClientInfoRequestListener listener = (GetAllClientInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetAllClientInfoSuccess(this);
		}
	}

	public interface GetAllClientInfoRequestListener extends RequestBase.OnRequestListener {
		void onGetAllClientInfoSuccess(GetAllClientInfoRequest request);
	}
}
