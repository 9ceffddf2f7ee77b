/*
 * Basic playback controls a play engine exposes, including seeking by progress.
 */
package com.lenovo.livestorage.player;

public interface IBasePlayEngine {

	public void play();
	public void pause();
	public void stop();
	public void skipTo(int progress);
}
