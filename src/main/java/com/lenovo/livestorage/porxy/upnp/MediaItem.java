package com.lenovo.livestorage.porxy.upnp;

/**
 * One playable item: its title, artist and the stream URL (res).
 */
public class MediaItem {
	public String title;
	public String artist;
	public String res;

	public MediaItem(String title, String artist, String res) {
		this.title = title;
		this.artist = artist;
		this.res = res;
	}
}
