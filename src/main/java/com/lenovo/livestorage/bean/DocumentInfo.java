package com.lenovo.livestorage.bean;

/** A document of the phone's media store; the base of the other local media beans. */
public class DocumentInfo {
	private long fileId;
	private String fileName;
	private String filePath;
	private long fileSize;
	private boolean checked;

	public DocumentInfo(long fileId, String fileName, String filePath, long size, boolean checked) {
		this.fileId = fileId;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = size;
		this.checked = checked;
	}

	public long getFileId() { return fileId; }
	public String getFileName() { return fileName; }
	public String getFilePath() { return filePath; }
	public long getFileSize() { return fileSize; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
