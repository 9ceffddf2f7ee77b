package com.lenovo.livestorage.bean;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/** A download or upload task of the transfer list, stored by DbUtils; the columns of a backup task and more. */
public class LoadTaskInfo extends BackupTaskInfo {
	private boolean upload;
	private String serverPath;
	private String thumbnailUrl;
	private transient RequestCallBack<File> callback;

	public boolean isUpload() { return upload; }
	public void setUpload(boolean upload) { this.upload = upload; }
	public String getServerPath() { return serverPath; }
	public void setServerPath(String serverPath) { this.serverPath = serverPath; }
	public String getThumbnailUrl() { return thumbnailUrl; }
	public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
	public RequestCallBack<File> getCallback() { return callback; }
	public void setCallback(RequestCallBack<File> callback) { this.callback = callback; }
}
