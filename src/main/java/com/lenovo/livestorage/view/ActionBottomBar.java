/*
 * A horizontal bar of text buttons tagged with integer ids, whose clicks pass the tag to one
 * listener. mItems and mTexts are parallel lists. mTexts keeps the base text of items built with
 * showSecond and null for the others, so setItemsSecondText can rebuild those labels with a new
 * suffix.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tagged operation buttons; items added with showSecond carry a count text such as "(3)".
 */
public class ActionBottomBar extends LinearLayout implements View.OnClickListener {
	private List<TextView> mItems = new ArrayList<TextView>();
	private List<String> mTexts = new ArrayList<String>();
	private OnItemClickListener mListener;

	public ActionBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addItem(int tag, String secondText, String text, boolean showSecond, int visibility) {
		// Inflated without attaching, so it can be set up before addView.
		TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.action_bottom_bar_item_v, this, false);
		item.setTag(tag);
		item.setText(showSecond ? text + secondText : text);
		item.setVisibility(visibility);
		item.setOnClickListener(this);
		mItems.add(item);
		mTexts.add(showSecond ? text : null);
		addView(item);
	}

	/**
	 * The tag is the Integer set by addItem, and equals against the boxed int compares by value.
	 */
	private static boolean contains(int[] tags, Object tag) {
		for (int t : tags) {
			if (tag.equals(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Items whose tags are not listed are disabled; passing no tags disables every item.
	 */
	public void setEnableItems(int... tags) {
		for (TextView item : mItems) {
			item.setEnabled(contains(tags, item.getTag()));
		}
	}

	/**
	 * Same rule for visibility: unlisted items become GONE.
	 */
	public void setVisiableItems(int... tags) {
		for (TextView item : mItems) {
			item.setVisibility(contains(tags, item.getTag()) ? VISIBLE : GONE);
		}
	}

	public void setItemsSecondText(String secondText) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mTexts.get(i) != null) {
				mItems.get(i).setText(mTexts.get(i) + secondText);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.OnItemClick((Integer) v.getTag(), v);
		}
	}

	public interface OnItemClickListener {
		void OnItemClick(Integer tag, View v);
	}
}
