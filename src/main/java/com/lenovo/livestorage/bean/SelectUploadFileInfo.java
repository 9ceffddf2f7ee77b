package com.lenovo.livestorage.bean;

import com.lenovo.livestorage.server.bean.FileInfo;

/** A phone file chosen for upload: its FileInfo, the folder it was chosen from, its local path. */
public class SelectUploadFileInfo {
	public FileInfo fileInfo;
	public String parentPath;
	public String absolutePath;

	public SelectUploadFileInfo(FileInfo fileInfo, String parentPath, String absolutePath) {
		this.fileInfo = fileInfo;
		this.parentPath = parentPath;
		this.absolutePath = absolutePath;
	}
}
