package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * First-run guide over the screen; a tap hides it and asks for the next guide.
 */
public class ClingView extends FrameLayout {
	private ClingListener mClingListener;

	public ClingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClingListener(ClingListener listener) {
		mClingListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setVisibility(GONE);
			if (mClingListener != null) {
				mClingListener.showCling();
			}
		}
		return true;
	}

	public interface ClingListener {
		void showCling();
	}
}
