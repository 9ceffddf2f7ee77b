/*
 * Wraps a focusable PopupWindow holding a ListView backed by mItems; clearItems and addItems
 * change that list and notify the adapter so the rows follow. The listener is kept as an Object,
 * and its type decides which callback a tap calls. A MenuListener wins over the TitleManager
 * listener types, and TitleMenuListener is used only when isUpLoad is true.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.TitleManager;

import java.util.ArrayList;

/**
 * Drop-down list of menu items; a tap dismisses it and reports the position to the listener
 * (sort menu when isUpLoad, else the add-file or transfer menu).
 */
public class PopMenu implements AdapterView.OnItemClickListener {
	private PopupWindow mPopupWindow;
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private Object mListener;
	private boolean isUpLoad;

	/**
	 * A MenuListener always takes the first branch in onItemClick, so the true passed here does
	 * not change dispatch.
	 */
	public PopMenu(Context context, MenuListener listener) {
		this(context, listener, true);
	}

	public PopMenu(Context context, Object listener, boolean isUpLoad) {
		mListener = listener;
		this.isUpLoad = isUpLoad;
		View view = LayoutInflater.from(context).inflate(R.layout.common_title_popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.popup_view_listView);
		mAdapter = new ArrayAdapter<String>(context, R.layout.common_title_spinner_item, mItems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The width is fixed from resources and the height wraps the rows; true makes the window
		// focusable.
		mPopupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.pop_menu_width),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here transparent, lets touches outside the window dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void clearItems() {
		mItems.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void addItems(String[] items) {
		for (String item : items) {
			mItems.add(item);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor);
	}

	public void showAsDropDown(View anchor, int marginRight) {
		// Right-aligns the popup to the anchor. Example: an anchor 300 wide, a popup 200 wide and
		// a margin of 20 give an x offset of 80.
		mPopupWindow.showAsDropDown(anchor, anchor.getWidth() - mPopupWindow.getWidth() - marginRight, 0);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (mListener instanceof MenuListener) {
			((MenuListener) mListener).onSelectedMenuItem(position);
		} else if (isUpLoad && mListener instanceof TitleManager.TitleMenuListener) {
			((TitleManager.TitleMenuListener) mListener).onSelectedMenuItem(position);
		} else if (mListener instanceof TitleManager.AddFileMenuListener) {
			((TitleManager.AddFileMenuListener) mListener).onSelectedAddFileMenuItem(position);
		} else if (mListener instanceof TitleManager.TransferMenuListener) {
			((TitleManager.TransferMenuListener) mListener).onSelectedTransferMenuItem(position);
		}
	}

	public interface MenuListener {
		void onSelectedMenuItem(int position);
	}
}
