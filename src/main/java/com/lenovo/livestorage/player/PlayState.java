/*
 * Integer play-state codes for no file, invalid, playing, paused and stopped, plus two decoding
 * stages marking decode start and completion.
 */
package com.lenovo.livestorage.player;

public class PlayState {
	
	public static final int MPS_NOFILE = -1;
	public static final int MPS_INVALID = 0;
	public static final int MPS_PLAYING = 1;
	public static final int MPS_PAUSE = 2;
	public static final int MPS_STOP = 3;
	public static final int MPS_PARESYNC = 4;//解码开始
	public static final int MPS_PARECOMPLETE = 5;//解码完成
}
