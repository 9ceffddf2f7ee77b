// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** HTTP transfers over HttpURLConnection on background threads. */
public class HttpUtils {
	private static final ThreadPoolExecutor sAutoBackupPool = new ThreadPoolExecutor(1, 1, 0,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	private static final java.util.concurrent.ExecutorService sDownloadPool = java.util.concurrent.Executors.newFixedThreadPool(3);
	private int mSoTimeout = 15000;

	public void configSoTimeout(int timeout) {
		mSoTimeout = timeout;
	}

	/** Number of threads that run autoUpload requests (shared by all instances). */
	public void configAutoBackupRequestThreadPoolSize(int size) {
		synchronized (sAutoBackupPool) {
			if (size > sAutoBackupPool.getMaximumPoolSize()) {
				sAutoBackupPool.setMaximumPoolSize(size);
				sAutoBackupPool.setCorePoolSize(size);
			} else if (size > 0) {
				sAutoBackupPool.setCorePoolSize(size);
				sAutoBackupPool.setMaximumPoolSize(size);
			}
		}
	}

	/**
	 * POSTs the file as the body to url with the ids the server gave it (AddUploadFileList) and the
	 * load token as headers. reserved is not sent (callers pass "").
	 */
	public HttpHandler<File> autoUpload(String url, String localFilePath, String clientId, String taskId,
			String fileId, String fileToken, String session, String reserved, String loadToken,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(localFilePath), mSoTimeout, callBack,
				"X-Client-Id", clientId, "X-Task-Id", taskId, "X-File-Id", fileId, "X-File-Token", fileToken,
				"X-Session", session, "X-Client-Token", loadToken);
		sAutoBackupPool.execute(handler);
		return handler;
	}

	/** Downloads url into target with the load token; runs on the shared pool. */
	public HttpHandler<File> download(String url, String target, String loadToken, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), true, mSoTimeout, callBack,
				"X-Client-Token", loadToken);
		sDownloadPool.execute(handler);
		return handler;
	}
}
