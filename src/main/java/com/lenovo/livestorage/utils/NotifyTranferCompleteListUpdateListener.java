/*
 * Callbacks for additions to, and updates of, a transfer-complete list.
 */
package com.lenovo.livestorage.utils;

public interface NotifyTranferCompleteListUpdateListener {
	public void onNotifyAddCompleteListListener();
	
	public void onNotifyUpdateListener();
}
