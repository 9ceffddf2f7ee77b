package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Swallows every touch while the hider is on (home intro animation).
 */
public class MTouchFrameLayout extends FrameLayout {
	private boolean mHider;

	public MTouchFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHider(boolean hider) {
		mHider = hider;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mHider || super.dispatchTouchEvent(ev);
	}
}
