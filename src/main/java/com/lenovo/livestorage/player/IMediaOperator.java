/*
 * Track-level playback commands; next reports a boolean result while the others return nothing.
 */
package com.lenovo.livestorage.player;

public interface IMediaOperator {
	
	public boolean next();
	public void prev();
	public void replay();
	public void stop();
	public void pause();
	public void exit();
	public void skipTo(int progress);
}
