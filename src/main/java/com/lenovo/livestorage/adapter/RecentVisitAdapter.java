package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.RecentFileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recently opened server files, with a selection while editing.
 */
public class RecentVisitAdapter extends BaseAdapter {
	private Context mContext;
	private List<RecentFileInfo> mFileInfos;
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
	private boolean isEdit;

	public RecentVisitAdapter(Context context, List<RecentFileInfo> fileInfos) {
		mContext = context;
		mFileInfos = fileInfos;
	}

	public void refreshData(List<RecentFileInfo> fileInfos) {
		mFileInfos = fileInfos;
		notifyDataSetChanged();
	}

	public Set<Integer> getSelectedSet() {
		return mSelectedSet;
	}

	public List<RecentFileInfo> getSelectedRecentFileInfos() {
		List<RecentFileInfo> list = new ArrayList<RecentFileInfo>();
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
		if (!mSelectedSet.remove(position)) {
			mSelectedSet.add(position);
		}
		notifyDataSetChanged();
	}

	public void allSelect(boolean select) {
		mSelectedSet.clear();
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
		return mFileInfos == null ? 0 : mFileInfos.size();
	}

	@Override
	public RecentFileInfo getItem(int position) {
		return mFileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.recent_visit_item, parent, false);
		RecentFileInfo info = getItem(position);
		((TextView) v.findViewById(R.id.file_name)).setText(info.fileName);
		((TextView) v.findViewById(R.id.modified_time)).setText(DateFormat.format("yyyy-MM-dd kk:mm", info.lastVisitTime));
		CheckBox cb = (CheckBox) v.findViewById(R.id.file_checkbox);
		cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		cb.setChecked(mSelectedSet.contains(position));
		return v;
	}
}
