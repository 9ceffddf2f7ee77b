package com.lenovo.livestorage.server;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.livestorage.Log.LogUtil;

import java.io.DataInputStream;
import java.net.Socket;

/**
 * Reads frames (magic, length, then that many bytes) from the socket and hands each to the server.
 * When the stream ends (also after cancel and close) the listener hears of it on the main thread.
 */
public class ReceiveDataThread extends Thread {

	public Socket socket;

	private final ReceiveDataListener mListener;
	private final LiveStorageServer mServer;
	private volatile boolean mCancel;

	public ReceiveDataThread(ReceiveDataListener listener, LiveStorageServer server) {
		mListener = listener;
		mServer = server;
		setName("ReceiveData");
	}

	public void cancel() {
		mCancel = true;
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (!mCancel) {
				int magic = in.readInt();
				int length = in.readInt();
				if (magic != 0x6C697665 || length < 0) {
					break;
				}
				byte[] frame = new byte[length];
				in.readFully(frame);
				mServer.addReceivedData(frame);
			}
		} catch (Exception e) {
			LogUtil.d("SOCKET", "ReceiveDataThread end: " + e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onReceiveDataFinished(ReceiveDataThread.this);
			}
		});
	}

	public interface ReceiveDataListener {
		void onReceiveDataFinished(ReceiveDataThread thread);
	}
}
