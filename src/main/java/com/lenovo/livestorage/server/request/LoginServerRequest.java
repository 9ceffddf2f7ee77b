/*
 * Logs in with command 0x6001: gererateRequest writes reqPinCode then reqClientId, and
 * parseResponseData reads repResult, repLoginStatus, repToken and repSession in that order.
 * handleResponseOK passes the request to the listener, which reads the token and session from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/** Logs in with the pin (SHA-256 of client id + password + init token). */
public class LoginServerRequest extends RequestSessionBase {
	public static final int RequestId = 0x6001;

	// request
	public String reqPinCode;
	public String reqClientId;

	// response
	public int repResult;
	public int repLoginStatus;
	public String repToken;
	public String repSession;

	public LoginServerRequest(LoginServerRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		// The pin is written as given and not hashed here, so reqPinCode must already hold the
		// digest.
		out.writeString(reqPinCode);
		out.writeString(reqClientId);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		repLoginStatus = in.readInt();
		repToken = in.readString();
		repSession = in.readString();
		return true;
	}

	@Override
	public void handleResponseOK() {
		LoginServerRequestListener listener = (LoginServerRequestListener) getRequestListener();
		if (listener != null) {
			listener.onLoginServerSuccess(this);
		}
	}

	public interface LoginServerRequestListener extends RequestBase.OnRequestListener {
		void onLoginServerSuccess(LoginServerRequest request);
	}
}
