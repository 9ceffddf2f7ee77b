/*
 * Parses the record of a client that has just logged in and hands it to NewClientLoginListener
 * through ntfClientInfo.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

/** Another client logged in to the server. */
public class NewClientLoginNotify extends NotifySessionBase {
	public static final int RequestId = 0x9003;

	public ClientInfo ntfClientInfo;

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream in) {
		// The whole body is one client record, decoded by ParseDataUtil into a new ClientInfo;
		// parsing reports success whatever it reads.
		ntfClientInfo = new ClientInfo();
		ParseDataUtil.parseDataToClientInfo(in, ntfClientInfo);
		return true;
	}

	public interface NewClientLoginListener extends LiveStorageServer.LiveStorageNotifyListener {
		void onNewClientLogin(NewClientLoginNotify notify);
	}
}
