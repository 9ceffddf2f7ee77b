/*
 * Registers this device with command 0x8004: gererateRequest writes the serial number, client type
 * and model name, and parseResponseData reads repResult and then a ClientInfo record through
 * ParseDataUtil. handleResponseOK passes the request to the listener, which reads the server's
 * record from repClientInfo.
 */
package com.lenovo.livestorage.server.request;

import android.os.Build;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

/** Tells the server who this client is; the server answers with its record of it. */
public class SubmitCurrentClientInfoRequest extends RequestSessionBase {
	public static final int RequestId = 0x8004;

	// request
	public String clientSerialno = Build.SERIAL;
	/**
	 * clientSerialno and clientName default to Build.SERIAL and Build.MODEL when the object is
	 * made; all three fields are public and may be changed before gererateRequest runs.
	 */
	public int clientType = ClientInfo.CLIENT_TYPE_ANDROID;
	public String clientName = Build.MODEL;

	// response
	public int repResult;
	public ClientInfo repClientInfo;

	public SubmitCurrentClientInfoRequest(SubmitCurrentClientInfoRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeString(clientSerialno);
		out.writeInt(clientType);
		out.writeString(clientName);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		// A fresh ClientInfo is parsed whatever repResult holds.
		repClientInfo = new ClientInfo();
		ParseDataUtil.parseDataToClientInfo(in, repClientInfo);
		return true;
	}

	@Override
	public void handleResponseOK() {
		SubmitCurrentClientInfoRequestListener listener = (SubmitCurrentClientInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onSubmitCurrentClientInfoSuccess(this);
		}
	}

	public interface SubmitCurrentClientInfoRequestListener extends RequestBase.OnRequestListener {
		void onSubmitCurrentClientInfoSuccess(SubmitCurrentClientInfoRequest request);
	}
}
