package com.lenovo.livestorage.server.bean;

/** Files of one type recently uploaded into one folder of the server. */
public class RecentUpLoadInfo {
	public String filePath;
	public int fileType;
	public int fileNum;
	public int totalCount;
	public long recentTime;

	@Override
	public String toString() {
		return "RecentUpLoadInfo [filePath=" + filePath + ", fileType=" + fileType + ", fileNum=" + fileNum
				+ ", totalCount=" + totalCount + ", recentTime=" + recentTime + "]";
	}
}
