/*
 * Parses the single result int of a client-deletion notification and exposes it to
 * DeleteClientnfoListener as fbkResult.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.NotifySessionBase;

/** A client was deleted on the server (fbkResult 0 = deleted). */
public class DeleteClientnfoNotify extends NotifySessionBase {
	public static final int RequestId = 0x9004;

	public int fbkResult;

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream in) {
		// A body too short for the int yields 0, which reads as deleted.
		fbkResult = in.readInt();
		return true;
	}

	public interface DeleteClientnfoListener extends LiveStorageServer.LiveStorageNotifyListener {
		void onDeleteClientnfo(DeleteClientnfoNotify notify);
	}
}
