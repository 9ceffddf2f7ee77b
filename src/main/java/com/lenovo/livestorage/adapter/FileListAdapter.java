/*
 * Adapter for the files of one server folder. Every row is bound by
 * FileListItem.setupFileListItemInfo, which gets the file, the icon helper, the interaction hub,
 * the DAO, the client info, the edit flag and whether the position is selected. The selection is a
 * set of positions that is changed by toggling, by selecting all, or cleared whenever the edit
 * mode changes. Each change redraws the list.
 */
package com.lenovo.livestorage.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.FileIconHelper;
import com.lenovo.livestorage.utils.FileListItem;
import com.lenovo.livestorage.utils.FileViewInteractionHub;

import java.util.HashSet;
import java.util.List;

/**
 * Rows of one server folder (FileListItem), with the selection of the edit mode.
 */
public class FileListAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Layout resource given by the caller; every row is inflated from it.
	 */
	private int mLayout;
	private List<FileInfo> mFiles;
	private FileViewInteractionHub mHub;
	private FileIconHelper mIconHelper;
	private ClientInfo mClientInfo;
	private RecentUpLoadFileDao mDao;
	/**
	 * Selected row positions while in edit mode.
	 */
	private HashSet<Integer> mSelected = new HashSet<Integer>();
	private boolean mIsEdit;

	public FileListAdapter(Activity activity, int layout, List<FileInfo> files, FileViewInteractionHub hub,
			FileIconHelper iconHelper, ClientInfo clientInfo) {
		mActivity = activity;
		mLayout = layout;
		mFiles = files;
		mHub = hub;
		mIconHelper = iconHelper;
		mClientInfo = clientInfo;
		// The DAO is fetched once here and handed to every row bind.
		mDao = RecentUpLoadFileDao.getInstance(activity);
	}

	@Override
	public int getCount() {
		return mFiles == null ? 0 : mFiles.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(mLayout, parent, false);
		FileListItem.setupFileListItemInfo(mActivity, view, getItem(position), mIconHelper, mHub, mIsEdit,
				mSelected.contains(position), null, mDao, mClientInfo, position);
		return view;
	}

	public void addOrRemoveSelected(int position) {
		// remove returns false for an unselected position, so one call toggles it.
		if (!mSelected.remove(position))
			mSelected.add(position);
		notifyDataSetChanged();
	}

	public HashSet<Integer> getSelectedSet() {
		// This is the live set, so callers change the adapter's selection directly.
		return mSelected;
	}

	public boolean isEdit() {
		return mIsEdit;
	}

	public void setEdit(boolean edit) {
		mIsEdit = edit;
		// Switching edit mode in either direction drops the selection.
		mSelected.clear();
		notifyDataSetChanged();
	}

	/** Selects every row but a row without a path (the "home backup" entry at ROOT). */
	public void allSelect(boolean select) {
		mSelected.clear();
		for (int i = 0; select && i < getCount(); i++) {
			// TextUtils.isEmpty treats null and "" alike, so a row without a path is never
			// selected.
			if (!TextUtils.isEmpty(mFiles.get(i).filePath))
				mSelected.add(i);
		}
		notifyDataSetChanged();
	}

	public void cancelAllSelect() {
		allSelect(false);
	}
}
