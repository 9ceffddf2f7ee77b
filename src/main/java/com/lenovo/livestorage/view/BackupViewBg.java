/*
 * Draws a horizontal bar, first filling the whole width in the free color. On top of that it draws
 * either a progress fill sized current/total, or one colored segment per file type sized against
 * the total storage. showAnimation grows the segments from zero over 800 ms by scaling them with
 * mFraction, while show draws them at full size at once. setMemorySize only stores the array, so a
 * show call is needed to repaint.
 */
package com.lenovo.livestorage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.livestorage.R;

/**
 * Bar of the phone storage by type (pictures, music, video, documents, other, free) or, while a
 * backup runs, of the backup progress.
 */
public class BackupViewBg extends View {
	private static final int[] COLORS = { R.color.backup_picture, R.color.backup_music, R.color.backup_video,
			R.color.backup_document, R.color.backup_other, R.color.backup_free };
	/**
	 * Index layout is as in setMemorySize; the default zeros draw only the free color.
	 */
	private long[] mSizes = new long[7];
	private long mTotal, mCurrent;
	private boolean isLoading;
	private float mFraction = 1f;
	private Paint mPaint = new Paint();

	public BackupViewBg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 0 total, 1 free, 2 image, 3 audio, 4 video, 5 doc, 6 other. */
	public void setMemorySize(long[] sizes) {
		mSizes = sizes;
	}

	public void show() {
		isLoading = false;
		mFraction = 1f;
		invalidate();
	}

	public void showAnimation() {
		isLoading = false;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void loading(long total, long current) {
		isLoading = true;
		mTotal = total;
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPaint.setColor(getResources().getColor(R.color.backup_free));
		canvas.drawRect(0, 0, w, h, mPaint);
		if (isLoading) {
			mPaint.setColor(getResources().getColor(R.color.backup_progress));
			// Example: width 400 with 30 of 120 done draws 100 px; multiplying before dividing
			// keeps long precision.
			canvas.drawRect(0, 0, mTotal > 0 ? w * mCurrent / mTotal : 0, h, mPaint);
			return;
		}
		if (mSizes[0] <= 0) {
			return;
		}
		// used by type, then the rest of the used space as other
		long[] parts = { mSizes[2], mSizes[3], mSizes[4], mSizes[5], mSizes[0] - mSizes[1] - mSizes[2] - mSizes[3] - mSizes[4] - mSizes[5] };
		float x = 0;
		for (int i = 0; i < parts.length; i++) {
			// Example: total 1000, width 500 and pictures 200 at full fraction give 100 px.
			// Negative parts draw nothing, and the free space shows through as the background.
			float pw = Math.max(parts[i], 0) * w * mFraction / mSizes[0];
			mPaint.setColor(getResources().getColor(COLORS[i]));
			canvas.drawRect(x, 0, x + pw, h, mPaint);
			x += pw;
		}
	}
}
