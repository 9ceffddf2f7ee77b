/*
 * Adds album id, album name and artist to the file fields and duration kept by VideoInfo. The
 * values are set once in the constructor and exposed by getters.
 */
package com.lenovo.livestorage.bean;

/** A song of the phone's media store. */
public class AudioInfo extends VideoInfo {
	private long albumId;
	private String album;
	private String artist;

	public AudioInfo(long fileId, String fileName, String filePath, long size, boolean checked, long duration,
			long albumId, String album, String artist) {
		// File id, name, path, size, checked flag and duration are handled by VideoInfo.
		super(fileId, fileName, filePath, size, checked, duration);
		this.albumId = albumId;
		this.album = album;
		this.artist = artist;
	}

	public long getAlbumId() { return albumId; }
	public String getAlbum() { return album; }
	public String getArtist() { return artist; }
}
