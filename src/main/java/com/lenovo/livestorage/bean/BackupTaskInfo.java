/*
 * Holds one transfer task's columns for DbUtils: the server it belongs to, the local file, byte
 * progress, server-side task ids and token, and the HttpHandler state. LoadTaskInfo extends it,
 * and LoadManager fills and updates these fields as the transfer runs.
 */
package com.lenovo.livestorage.bean;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/** A backup upload task, stored by DbUtils (BackupManager); base of LoadTaskInfo. */
public class BackupTaskInfo {
	/**
	 * Row key, filled in when LoadManager saves the task with saveBindingId.
	 */
	private long id;
	/**
	 * Server the task belongs to; LoadManager loads only rows whose serviceId matches the current
	 * server's UUID.
	 */
	private String serviceId;
	private String fileName;
	private String filePath;
	private long fileLength;
	/**
	 * Bytes moved so far, in the same unit as fileLength; set on each onLoading call and raised to
	 * fileLength on success.
	 */
	private long progress;
	private long lastModified;
	private String taskId;
	private String fileId;
	private String token;
	private String fileMD5;
	private int lastBackupTask;
	/**
	 * Stored through the HttpHandler.State converter that LoadManager registers; on load, SUCCESS
	 * rows go to the complete list and every other state to the loading list.
	 */
	private HttpHandler.State state;
	private long taskCompleteTime;
	/**
	 * Handle of the running transfer; transient, so Java serialization skips it. LoadManager
	 * treats null as not started, stopped or finished.
	 */
	private transient HttpHandler<File> handler;

	public void setServiceId(String serviceId) { this.serviceId = serviceId; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public long getFileLength() { return fileLength; }
	public void setFileLength(long fileLength) { this.fileLength = fileLength; }
	public long getProgress() { return progress; }
	public void setProgress(long progress) { this.progress = progress; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	public String getTaskId() { return taskId; }
	public void setTaskId(String taskId) { this.taskId = taskId; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public void setFileMD5(String fileMD5) { this.fileMD5 = fileMD5; }
	public int getLastBackupTask() { return lastBackupTask; }
	public void setLastBackupTask(int lastBackupTask) { this.lastBackupTask = lastBackupTask; }
	public HttpHandler.State getState() { return state; }
	public void setState(HttpHandler.State state) { this.state = state; }
	public long getTaskCompleteTime() { return taskCompleteTime; }
	public void setTaskCompleteTime(long taskCompleteTime) { this.taskCompleteTime = taskCompleteTime; }
	public HttpHandler<File> getHandler() { return handler; }
	public void setHandler(HttpHandler<File> handler) { this.handler = handler; }
}
