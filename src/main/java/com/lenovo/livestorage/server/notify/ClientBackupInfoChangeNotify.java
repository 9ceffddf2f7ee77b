/*
 * Carries a backup change announced by the server: which file kinds changed, how they changed, and
 * the file's details, read from the body in that order.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

/** Files were added to a client's backup: bits 1 picture, 2 music, 4 video, 8 document; type 4 = added. */
public class ClientBackupInfoChangeNotify extends NotifySessionBase {
	public static final int RequestId = 0x9001;

	public int ntfChangeBits;
	public int ntfChangeType;
	public FileInfo ntfFileInfo;

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream in) {
		// The bits combine, so 3 means pictures and music. Reads past the body's end give 0, so a
		// truncated body leaves zeros instead of failing.
		ntfChangeBits = in.readInt();
		ntfChangeType = in.readInt();
		ntfFileInfo = new FileInfo();
		ParseDataUtil.parseDataToFileInfo(in, ntfFileInfo);
		return true;
	}

	public interface ClientBackupInfoChangeListener extends LiveStorageServer.LiveStorageNotifyListener {
		void onClientBackupInfoChange(ClientBackupInfoChangeNotify notify);
	}
}
