/*
 * Shows and controls the music play engine shared through MusicServiceManager. On create it
 * registers as the engine's listener and draws the current item; on destroy it unregisters. While
 * resumed, a SingleSecondTimer calls run each second to refresh the seek bar and times. Playback
 * state callbacks all route to onTrackPlay, which redraws title, artist, button label and
 * progress.
 */
package com.lenovo.livestorage.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.player.MusicPlayEngine;
import com.lenovo.livestorage.player.PlayState;
import com.lenovo.livestorage.player.PlayerEngineListener;
import com.lenovo.livestorage.player.SingleSecondTimer;
import com.lenovo.livestorage.porxy.upnp.MediaItem;
import com.lenovo.livestorage.util.FormatUtil;

/**
 * The music player screen: title, artist, time, seek bar, play/pause, previous and next.
 */
public class MusicPlayerActivity extends Activity implements PlayerEngineListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Runnable {
	private MusicPlayEngine mEngine;
	private SingleSecondTimer mTimer;
	private TextView mTitle, mArtist, mCurTime, mTotalTime;
	private SeekBar mSeekBar;
	private Button mPlayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_music_player);
		mTitle = (TextView) findViewById(R.id.title_title);
		mArtist = (TextView) findViewById(R.id.music_artist);
		mCurTime = (TextView) findViewById(R.id.textViewCurTime);
		mTotalTime = (TextView) findViewById(R.id.textViewTotalTime);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mPlayButton = (Button) findViewById(R.id.buttonPlay);
		mSeekBar.setOnSeekBarChangeListener(this);
		for (int id : new int[] { R.id.title_btn_back, R.id.buttonPlay, R.id.buttonPlayPre, R.id.buttonPlayNext }) {
			findViewById(id).setOnClickListener(this);
		}
		// The same engine lives on in MusicServiceManager, so playback continues when this screen
		// closes.
		mEngine = MusicServiceManager.getInstence(this).getPlayEngine();
		mEngine.setPlayerEngineListener(this);
		mTimer = new SingleSecondTimer(this);
		// Draws the current state at once; the item may be null, which shows empty text.
		onTrackPlay(mEngine.getMediaItem());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTimer.startTimer(this);
		// Refreshes right away instead of waiting for the first tick.
		run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTimer.stopTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the engine calling back into a destroyed screen.
		mEngine.setPlayerEngineListener(null);
	}

	/** Timer tick: shows the progress. */
	@Override
	public void run() {
		// The maximum is set on every tick because the duration changes with the track, and
		// progress must share its units.
		mSeekBar.setMax(mEngine.getDuration());
		mSeekBar.setProgress(mEngine.getCurPosition());
		mCurTime.setText(FormatUtil.getDurationString(mEngine.getCurPosition()));
		mTotalTime.setText(FormatUtil.getDurationString(mEngine.getDuration()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_back:
			finish();
			break;
		case R.id.buttonPlay:
			if (mEngine.getPlayState() == PlayState.MPS_PLAYING) {
				mEngine.pause();
			} else {
				mEngine.play();
			}
			break;
		case R.id.buttonPlayPre:
			mEngine.prev();
			break;
		case R.id.buttonPlayNext:
			// next returns false when there is no further song, and a toast says so.
			if (!mEngine.next()) Toast.makeText(this, R.string.musicpage_no_next_song, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only when the finger lifts; progress is in the engine's position units because the
		// maximum is its duration.
		mEngine.skipTo(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/** Every state change shows the item and the play/pause label. */
	@Override
	public void onTrackPlay(MediaItem item) {
		mTitle.setText(item == null ? "" : item.title);
		mArtist.setText(item == null ? "" : item.artist);
		// The label shows the action opposite to the current state: Pause while playing, Play
		// otherwise.
		mPlayButton.setText(mEngine.getPlayState() == PlayState.MPS_PLAYING ? R.string.musicpage_pause
				: R.string.musicpage_play);
		run();
	}

	@Override
	public void onTrackPause(MediaItem item) {
		onTrackPlay(item);
	}

	@Override
	public void onTrackStop(MediaItem item) {
		onTrackPlay(item);
	}

	@Override
	public void onTrackPrepareComplete(MediaItem item) {
	}

	@Override
	public void onTrackPlayComplete(MediaItem item) {
	}

	@Override
	public void onTrackPrepareSync(MediaItem item) {
		onTrackPlay(item);
	}

	@Override
	public void onTrackStreamError(MediaItem item) {
		Toast.makeText(this, R.string.musicpage_play_failed, Toast.LENGTH_SHORT).show();
	}
}
