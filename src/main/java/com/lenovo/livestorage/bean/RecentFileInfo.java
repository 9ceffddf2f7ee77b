/*
 * Plain holder for one recently opened server file: public fields set once by the constructor in
 * parameter order, covering type, name, owning client, creation and last visit times, URLs and
 * path.
 */
package com.lenovo.livestorage.bean;

/** A server file the user opened lately (row of the recent visit table). */
public class RecentFileInfo {
	public int fileType;
	public String fileName;
	public String clientId;
	public long createTime;
	public long lastVisitTime;
	public String fileUrl;
	public String thumbnailUrl;
	public String filePath;

	public RecentFileInfo(int fileType, String fileName, String clientId, long createTime, long lastVisitTime,
			String fileUrl, String thumbnailUrl, String filePath) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.clientId = clientId;
		this.createTime = createTime;
		this.lastVisitTime = lastVisitTime;
		this.fileUrl = fileUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.filePath = filePath;
	}
}
