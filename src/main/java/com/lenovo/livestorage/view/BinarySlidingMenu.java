/*
 * Lays its children out left to right and shows a window onto them through the scroll offset. A
 * scrollX of 0 shows the left menu, and a scrollX equal to the first child's width shows the
 * content. Once horizontal movement passes the touch slop, a drag starts; the content follows the
 * finger within those bounds and snaps open or closed at the halfway point on release. isOpen
 * survives relayout, so the position is restored.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lenovo.livestorage.R;

/**
 * Left menu, content and right menu side by side; the content slides right to show the left menu
 * (swipe or scrollLeftMenu), leaving rightPadding of it in view. Menu enable 1 = left menu only.
 */
public class BinarySlidingMenu extends ViewGroup {
	private int mRightPadding;
	private int mMenuEnable;
	private boolean isOpen;
	private float mDownX, mLastX;
	private boolean isDragging;
	private int mTouchSlop;
	private OnMenuOpenListener mListener;

	public BinarySlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BinarySlidingMenu);
		mRightPadding = a.getDimensionPixelSize(R.styleable.BinarySlidingMenu_rightPadding, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuEnable(int enable) {
		mMenuEnable = enable;
	}

	public void setOnMenuOpenListener(OnMenuOpenListener listener) {
		mListener = listener;
	}

	private int menuWidth() {
		return getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// The second child (the content) fills the width, and the others are narrower by
			// rightPadding. Example: width 1080 with padding 200 gives menus 880 wide.
			int cw = i == 1 ? w : Math.max(w - mRightPadding, 0);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Reapplied on each layout, since the closed offset depends on the measured menu width.
		scrollTo(isOpen ? 0 : menuWidth(), 0);
	}

	/** Toggles the left menu. */
	public void scrollLeftMenu() {
		setOpen(!isOpen);
	}

	private void setOpen(boolean open) {
		// Tells the listener whether a release actually toggled the state.
		boolean changed = open != isOpen;
		isOpen = open;
		scrollTo(open ? 0 : menuWidth(), 0);
		if (mListener != null) {
			mListener.onMenuOpen(open, 0);
			mListener.onMenuTouchUp(changed);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With menus disabled (0), no swipe is taken from the children.
		if (mMenuEnable == 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				isDragging = true;
				mLastX = ev.getX();
				if (mListener != null) {
					mListener.onScrollStatusChanged();
				}
			}
			break;
		}
		// Once dragging, the following events go to onTouchEvent.
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moving the finger right lowers scrollX and reveals the menu; the offset is clamped
			// to 0..menu width.
			int x = (int) (getScrollX() + mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			// Example: a menu 880 wide released at scrollX 300, under 440, opens the menu.
			setOpen(getScrollX() < menuWidth() / 2);
			break;
		}
		return true;
	}

	public interface OnMenuOpenListener {
		void onMenuTouchUp(boolean isStatusChanged);

		void onMenuOpen(boolean isOpen, int flag);

		void onScrollStatusChanged();
	}
}
