/*
 * Rows of recently visited files for the edit-mode list, each built through EditListAdapter.row
 * and showing the file name and the last visit time formatted as "yyyy-MM-dd kk:mm".
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.RecentFileInfo;

import java.util.List;

/**
 * Recently opened server files, with a selection while editing.
 */
public class RecentVisitAdapter extends EditListAdapter<RecentFileInfo> {

	public RecentVisitAdapter(Context context, List<RecentFileInfo> fileInfos) {
		super(context, fileInfos);
	}

	public List<RecentFileInfo> getSelectedRecentFileInfos() {
		return getSelectedItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = row(position, convertView, parent, R.layout.recent_visit_item);
		RecentFileInfo info = getItem(position);
		((TextView) view.findViewById(R.id.file_name)).setText(info.fileName);
		((TextView) view.findViewById(R.id.modified_time)).setText(DateFormat.format("yyyy-MM-dd kk:mm", info.lastVisitTime));
		return view;
	}
}
