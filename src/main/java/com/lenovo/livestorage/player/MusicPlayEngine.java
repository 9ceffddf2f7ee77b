/*
 * Plays one entry of a server file list at a time and moves through the list as tracks end. replay
 * builds a fresh MediaPlayer for the entry at mIndex and prepares it asynchronously. onPrepared
 * then starts playback through play, and onCompletion either advances with next or stops at the
 * list's end. mPlayState records the stage and decides which calls act, and state changes are
 * reported to the optional listener with the current MediaItem.
 */
package com.lenovo.livestorage.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.porxy.upnp.MediaItem;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.NetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a list of server music files with MediaPlayer, streaming each file's download URL with
 * the load token. Progress is in milliseconds. At the end of a track the next one starts.
 */
public class MusicPlayEngine implements IBasePlayEngine, IMediaOperator, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final Context mContext;
	private PlayerEngineListener mListener;
	private MediaPlayer mPlayer;
	private List<FileInfo> mList = new ArrayList<FileInfo>();
	private int mIndex;
	private MediaItem mItem;
	private int mPlayState = PlayState.MPS_NOFILE;

	public MusicPlayEngine(Context context) {
		mContext = context;
	}

	public void setPlayerEngineListener(PlayerEngineListener listener) {
		mListener = listener;
	}

	/**
	 * The caller's list is kept, not copied, and index must lie inside it, because replay reads
	 * mList.get(mIndex) at once.
	 */
	public void setPlayList(List<FileInfo> list, int index) {
		mList = list;
		mIndex = index;
		replay();
	}

	public MediaItem getMediaItem() {
		return mItem;
	}

	public int getPlayState() {
		return mPlayState;
	}

	/** Current position and duration in ms; 0 while nothing is prepared. */
	public int getCurPosition() {
		return isPrepared() ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return isPrepared() ? mPlayer.getDuration() : 0;
	}

	private boolean isPrepared() {
		return mPlayState == PlayState.MPS_PLAYING || mPlayState == PlayState.MPS_PAUSE
				|| mPlayState == PlayState.MPS_PARECOMPLETE;
	}

	@Override
	public void replay() {
		// The old player is released first, so a replay reports onTrackStop for the previous item
		// before onTrackPrepareSync for the new one.
		stop();
		FileInfo file = mList.get(mIndex);
		mItem = new MediaItem(file.fileName, file.artist, NetUtils.getDownloadUrl(file.filePath));
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayState = PlayState.MPS_PARESYNC;
		if (mListener != null) mListener.onTrackPrepareSync(mItem);
		// A failure while setting the source or starting preparation goes through onError, so it
		// ends as a stop plus onTrackStreamError.
		try {
			mPlayer.setDataSource(mContext, Uri.parse(mItem.res), Collections.singletonMap("X-Client-Token",
					LiveStorageApplication.getInstance().getLoadToken()));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			onError(mPlayer, 0, 0);
		}
	}

	@Override
	public void play() {
		// From the stopped state, play rebuilds the current track; while preparing, while already
		// playing or with no file, it does nothing.
		if (mPlayState == PlayState.MPS_STOP) {
			replay();
		} else if (mPlayState == PlayState.MPS_PAUSE || mPlayState == PlayState.MPS_PARECOMPLETE) {
			mPlayer.start();
			mPlayState = PlayState.MPS_PLAYING;
			if (mListener != null) mListener.onTrackPlay(mItem);
		}
	}

	@Override
	public void pause() {
		if (mPlayState == PlayState.MPS_PLAYING) {
			mPlayer.pause();
			mPlayState = PlayState.MPS_PAUSE;
			if (mListener != null) mListener.onTrackPause(mItem);
		}
	}

	@Override
	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mPlayState = PlayState.MPS_STOP;
			if (mListener != null) mListener.onTrackStop(mItem);
		}
	}

	@Override
	public void skipTo(int progress) {
		// A seek before preparation ends is ignored, not queued.
		if (isPrepared()) mPlayer.seekTo(progress);
	}

	@Override
	public boolean next() {
		// At the last entry, e.g. index 4 of 5, the index stays unchanged and false is returned,
		// so onCompletion stops instead.
		if (mIndex + 1 >= mList.size()) return false;
		mIndex++;
		replay();
		return true;
	}

	@Override
	public void prev() {
		if (mIndex > 0) {
			mIndex--;
			replay();
		}
	}

	@Override
	public void exit() {
		// The state ends as MPS_NOFILE, so play does nothing until setPlayList supplies a new
		// list.
		stop();
		mList = new ArrayList<FileInfo>();
		mItem = null;
		mPlayState = PlayState.MPS_NOFILE;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state is set before play so that play's PARECOMPLETE branch starts the player.
		mPlayState = PlayState.MPS_PARECOMPLETE;
		if (mListener != null) mListener.onTrackPrepareComplete(mItem);
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) mListener.onTrackPlayComplete(mItem);
		if (!next()) stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		if (mListener != null) mListener.onTrackStreamError(mItem);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
