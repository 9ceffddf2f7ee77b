/*
 * Opens a TCP connection to reqHostName:reqPort and, on success, hands the connected socket in
 * repSocket to the listener's onConnected.
 */
package com.lenovo.livestorage.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Opens the socket to the server (not a session: never in the response list). */
public class ConnectRequest extends RequestBase {

	private static final int CONNECT_TIMEOUT = 15000;

	public String reqHostName;
	public int reqPort;

	public Socket repSocket;

	public ConnectRequest(ConnectRequestListener listener) {
		super(listener);
	}

	@Override
	protected boolean doRequest() {
		try {
			repSocket = new Socket();
			// Waits at most 15 s; a timeout or a refused connection lands in the catch as error
			// code 1. repSocket is assigned before connecting, so after a failure it holds the
			// unconnected socket.
			repSocket.connect(new InetSocketAddress(reqHostName, reqPort), CONNECT_TIMEOUT);
			return true;
		} catch (IOException e) {
			errorCode = REQUEST_ERROR_CODE_1;
			errorString = REQUEST_ERROR_STR_1;
			return false;
		}
	}

	@Override
	public void handleRequestOK() {
		ConnectRequestListener listener = (ConnectRequestListener) getRequestListener();
		if (listener != null) {
			listener.onConnected(this);
		}
	}

	public interface ConnectRequestListener extends RequestBase.OnRequestListener {
		void onConnected(ConnectRequest request);
	}
}
