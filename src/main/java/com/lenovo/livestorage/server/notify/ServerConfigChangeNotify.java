/*
 * Parses the server's new settings into ntfServerInfo and passes them to
 * ServerConfigChangeListener.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

/** The server's settings changed. */
public class ServerConfigChangeNotify extends NotifySessionBase {
	public static final int RequestId = 0x9000;

	public ServerInfo ntfServerInfo;

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream in) {
		// The whole body is one server record, decoded by ParseDataUtil into a new ServerInfo;
		// parsing reports success whatever it reads.
		ntfServerInfo = new ServerInfo();
		ParseDataUtil.parseDataToServerInfo(in, ntfServerInfo);
		return true;
	}

	public interface ServerConfigChangeListener extends LiveStorageServer.LiveStorageNotifyListener {
		void onServerConfigChanged(ServerConfigChangeNotify notify);
	}
}
