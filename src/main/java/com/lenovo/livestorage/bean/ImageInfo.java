package com.lenovo.livestorage.bean;

/** A picture of the phone's media store. */
public class ImageInfo extends DocumentInfo {
	public ImageInfo(long fileId, String fileName, String filePath, long size, boolean checked) {
		super(fileId, fileName, filePath, size, checked);
	}
}
