/*
 * Callbacks a player engine uses to report each MediaItem's lifecycle: play, pause, stop, prepare
 * start and completion, playback end and stream error.
 */
package com.lenovo.livestorage.player;

import com.lenovo.livestorage.porxy.upnp.MediaItem;

public interface PlayerEngineListener {
	
	public void onTrackPlay(MediaItem item);

	public void onTrackPause(MediaItem item);

	public void onTrackStop(MediaItem item);

	public void onTrackPrepareComplete(MediaItem item);

	public void onTrackPlayComplete(MediaItem item);

	public void onTrackPrepareSync(MediaItem item);
	
	public void onTrackStreamError(MediaItem item);
}
