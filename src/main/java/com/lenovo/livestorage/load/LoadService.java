/*
 * Creates one shared LoadManager and one shared BackupManager on first request, but only while
 * LoginService reports a login; before that each getter returns null. Once created, a manager is
 * handed out even after logout until its end method runs. All methods are synchronized on the
 * class, so creation and teardown don't overlap. endLoadManager only drops the reference;
 * endBackupManager also calls onDestroy and unRegistLinstener first.
 */
package com.lenovo.livestorage.load;

import android.content.Context;

import com.lenovo.livestorage.login.LoginService;

/**
 * Holds one LoadManager and one BackupManager, created on first use while logged in.
 */
public class LoadService {
	private static LoadManager mLoadManager;
	private static BackupManager mBackupManager;

	private static boolean isLogined() {
		LoginService service = LoginService.getInstance();
		return service != null && service.isLogined();
	}

	public static synchronized LoadManager getDownloadManager(Context context) {
		if (mLoadManager == null && isLogined()) {
			// The application context is kept, so this long-lived static manager holds no
			// Activity.
			mLoadManager = new LoadManager(context.getApplicationContext());
		}
		return mLoadManager;
	}

	public static synchronized BackupManager getBackupManager(Context context) {
		if (mBackupManager == null && isLogined()) {
			mBackupManager = new BackupManager(context.getApplicationContext());
		}
		return mBackupManager;
	}

	public static synchronized void endLoadManager() {
		mLoadManager = null;
	}

	public static synchronized void endBackupManager() {
		if (mBackupManager != null) {
			mBackupManager.onDestroy();
			mBackupManager.unRegistLinstener();
			mBackupManager = null;
		}
	}
}
