/*
 * Base for lists that have an edit mode. The selection is a set of row positions that
 * getSelectedItems maps back to items through getItem. Subclasses build each view through row(),
 * which shows the check box only while editing and checks it when its position is selected.
 * setEdit and allSelect both start from an empty set.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of items with a selection of positions while editing; rows show it in R.id.file_checkbox.
 */
public abstract class EditListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mItems;
	/**
	 * Holds row positions, not items.
	 */
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
	private boolean isEdit;

	EditListAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	public void refreshData(List<T> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	public Set<Integer> getSelectedSet() {
		// Returns the live set, not a copy, so a caller's changes alter the adapter's selection.
		return mSelectedSet;
	}

	List<T> getSelectedItems() {
		List<T> list = new ArrayList<T>();
		// A HashSet gives no position order, so selected items may come back in any order.
		for (Integer position : mSelectedSet) {
			list.add(getItem(position));
		}
		return list;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean edit) {
		isEdit = edit;
		mSelectedSet.clear();
		notifyDataSetChanged();
	}

	public void addOrRemoveSelected(int position) {
		// remove returns false for an unselected position, so the same call both selects and
		// deselects.
		if (!mSelectedSet.remove(position)) {
			mSelectedSet.add(position);
		}
		notifyDataSetChanged();
	}

	public void allSelect(boolean select) {
		mSelectedSet.clear();
		// With select false the loop does not run and the selection stays empty.
		for (int i = 0; select && i < getCount(); i++) {
			mSelectedSet.add(i);
		}
		notifyDataSetChanged();
	}

	public void cancelAllSelect() {
		allSelect(false);
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** convertView, or a new row of layout, with its check box set for position */
	View row(int position, View convertView, ViewGroup parent, int layout) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layout, parent, false);
		CheckBox cb = (CheckBox) view.findViewById(R.id.file_checkbox);
		cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		cb.setChecked(mSelectedSet.contains(position));
		return view;
	}
}
