package com.lenovo.livestorage.server.bean;

/** The server's answer for one file to upload: its id and token, and status 1 with a free newName when oldName is taken. */
public class UploadFileInfo {
	public String oldName;
	public String newName;
	public int status;
	public String token;
	public String fileId;

	@Override
	public String toString() {
		return "UploadFileInfo [oldName=" + oldName + ", newName=" + newName + ", status=" + status
				+ ", fileId=" + fileId + "]";
	}
}
