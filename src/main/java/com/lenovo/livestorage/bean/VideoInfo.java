/*
 * Adds a duration to a media-store document; the other fields go to DocumentInfo unchanged.
 */
package com.lenovo.livestorage.bean;

/** A video of the phone's media store. */
public class VideoInfo extends DocumentInfo {
	private long duration;

	public VideoInfo(long fileId, String fileName, String filePath, long size, boolean checked, long duration) {
		super(fileId, fileName, filePath, size, checked);
		this.duration = duration;
	}

	public long getDuration() { return duration; }
}
