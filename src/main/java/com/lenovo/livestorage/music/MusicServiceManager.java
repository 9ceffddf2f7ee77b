/*
 * Keeps one manager per application context, owning the music play engine and a floating button
 * that leads back to the player screen. It follows activity lifecycle callbacks to know the
 * resumed activity and the player activity. updateFloatView detaches the button and puts it back
 * on the resumed activity's window only when showing is allowed, the engine has a file, and the
 * resumed screen is not the player. Resume, pause, show, hide and disconnect all call it, so the
 * button follows the user between screens.
 */
package com.lenovo.livestorage.music;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.player.MusicPlayEngine;
import com.lenovo.livestorage.player.PlayState;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.ArrayList;

/**
 * Owns the music play engine, the player screen and the floating button that leads back to the
 * player from the app's other screens while a play list is loaded.
 */
public class MusicServiceManager implements Application.ActivityLifecycleCallbacks, View.OnClickListener {
	private static MusicServiceManager mInstence;
	private final Context mContext;
	private final MusicPlayEngine mEngine;
	private final View mFloatView;
	private boolean isFloatShown = true;
	private Activity mResumedActivity;
	private Activity mPlayerActivity;

	public static synchronized MusicServiceManager getInstence(Context context) {
		// A new application (tests) gets a new manager.
		if (mInstence == null || mInstence.mContext != context.getApplicationContext()) {
			mInstence = new MusicServiceManager(context.getApplicationContext());
		}
		return mInstence;
	}

	private MusicServiceManager(Context context) {
		mContext = context;
		mEngine = new MusicPlayEngine(context);
		// Inflated once with no parent and moved between the windows of the activities.
		mFloatView = LayoutInflater.from(context).inflate(R.layout.music_float, null);
		mFloatView.findViewById(R.id.music_float_button).setOnClickListener(this);
		((Application) context).registerActivityLifecycleCallbacks(this);
	}

	public MusicPlayEngine getPlayEngine() {
		return mEngine;
	}

	/** Plays list from index (MediaUtils.playMedia) and opens the player screen. */
	public void playMusic(ArrayList<FileInfo> list, int index) {
		mEngine.setPlayList(list, index);
		// NEW_TASK is needed because the activity is started from the application context, not an
		// Activity.
		mContext.startActivity(new Intent(mContext, MusicPlayerActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Stops the music and drops the play list (the server is gone). */
	public void disconnectService() {
		mEngine.exit();
		updateFloatView();
	}

	public void finishActivity() {
		if (mPlayerActivity != null) mPlayerActivity.finish();
	}

	public void hideFloatView() {
		isFloatShown = false;
		updateFloatView();
	}

	public void showFloatView() {
		isFloatShown = true;
		updateFloatView();
	}

	private void updateFloatView() {
		// A view can have only one parent, so it is taken off the previous window before being
		// added again.
		if (mFloatView.getParent() != null) ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
		// The player screen never shows the button, and neither does an engine with no file
		// loaded.
		if (isFloatShown && mEngine.getPlayState() != PlayState.MPS_NOFILE && mResumedActivity != null
				&& mResumedActivity != mPlayerActivity) {
			((ViewGroup) mResumedActivity.getWindow().getDecorView()).addView(mFloatView,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
		}
	}

	@Override
	public void onClick(View v) {
		// Started from the resumed activity, so no NEW_TASK flag is needed.
		if (mResumedActivity != null) mResumedActivity.startActivity(new Intent(mResumedActivity, MusicPlayerActivity.class));
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Recorded at creation, before its resume, so updateFloatView already skips the player on
		// that first resume.
		if (activity instanceof MusicPlayerActivity) mPlayerActivity = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mResumedActivity = activity;
		updateFloatView();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Only the current activity is cleared, so a late pause of another screen doesn't remove
		// the newer one; the button is then detached until the next resume.
		if (activity == mResumedActivity) mResumedActivity = null;
		updateFloatView();
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Cleared so finishActivity doesn't act on a destroyed screen.
		if (activity == mPlayerActivity) mPlayerActivity = null;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
