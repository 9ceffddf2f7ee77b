/*
 * Flattens groups into list rows. In mRows each entry pairs a group with -1 for its header or with
 * the index of the first file the row shows. Subclasses supply the row width, newRow and bindRow.
 * Files load lazily: getFile reads mFiles and asks the listener for the missing page once per key
 * in mAsked, then refreshData stores the answer and redraws. notifyDataSetChanged always rebuilds
 * mRows first, so changes to collapse state, groups or an entered album show up through it.
 * Selection lives in mSelectedFiles and mSelectedGroups, and changed() redraws and reports the
 * counts to the fragment.
 */
package com.lenovo.livestorage.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.utils.FileViewInteractionHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Grouped list of a category: a GroupInfo header, then rows of files of that group. Files are
 * asked for a page at a time when their row shows; a long press starts multi-select.
 */
public abstract class BaseContentAdapter extends BaseAdapter {

	/**
	 * Callbacks to the hosting fragment, which owns the data requests and the title bar.
	 */
	public interface AdapterToFragmentListener {
		/**
		 * Asks for count files of the group starting at startIndex; the answer is expected back
		 * through refreshData.
		 */
		void getNextPageFiles(String groupId, int startIndex, int count);

		void mutilSelectModeChanged(boolean isMulti, int selectedFileNum, int selectedGroupNum);

		void clickGroup(int position);

		void showProgress(boolean show);

		void showTitle(String title);

		void initAlbumDir(String dir);
	}

	/**
	 * Size of a requested page; a file at index 47 belongs to the page that starts at 30.
	 */
	static final int PAGE_COUNT = 30;
	protected Activity mActivity;
	protected List<GroupInfo> mGroupInfos;
	protected AdapterToFragmentListener mListener;
	protected int mSortType;
	protected long mServerTime;
	public boolean mIsMultiMode;
	/** loaded files of each group by index; null = not loaded yet */
	protected HashMap<String, FileInfo[]> mFiles = new HashMap<String, FileInfo[]>();
	/**
	 * Keys of pages already requested, such as "groupId:30", so each page is asked for once until
	 * resetData clears them.
	 */
	protected HashSet<String> mAsked = new HashSet<String>();
	/**
	 * Insertion order is kept, so getSelectFileInfos lists files in the order they were picked.
	 */
	protected LinkedHashSet<FileInfo> mSelectedFiles = new LinkedHashSet<FileInfo>();
	protected LinkedHashSet<GroupInfo> mSelectedGroups = new LinkedHashSet<GroupInfo>();
	/**
	 * A collapsed group keeps its header row but gets no file rows.
	 */
	private HashSet<GroupInfo> mCollapsed = new HashSet<GroupInfo>();
	/** each row: {group, first file index}; index -1 = group header */
	protected List<Object[]> mRows = new ArrayList<Object[]>();

	public BaseContentAdapter(Activity activity, List<GroupInfo> groupInfos, List<FileInfo> fileInfos,
			AdapterToFragmentListener listener, int sortType) {
		mActivity = activity;
		mGroupInfos = groupInfos;
		mListener = listener;
		mSortType = sortType;
		// buildRows can be overridden and runs here before any subclass field initializer, so an
		// override may rely only on the fields set above or on default values.
		buildRows();
	}

	/** files shown side by side in one row */
	int getFilesPerRow() {
		return 1;
	}

	/** the groups whose files are listed */
	List<GroupInfo> getShownGroups() {
		return mGroupInfos;
	}

	void buildRows() {
		mRows.clear();
		int per = getFilesPerRow();
		for (GroupInfo g : getShownGroups()) {
			mRows.add(new Object[] { g, -1 });
			// Rows come from fileNum, not from the loaded files, so rows exist before their files
			// arrive; fileNum 7 with 3 per row gives starts 0, 3 and 6.
			for (int i = 0; !mCollapsed.contains(g) && i < g.fileNum; i += per)
				mRows.add(new Object[] { g, i });
		}
	}

	abstract View newRow(ViewGroup parent);

	abstract void bindRow(View view, GroupInfo group, int start);

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before the list is told, so getCount already matches when the list
		// asks.
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a header and type 1 a file row, so the list never hands a header view to
		// bindRow or the reverse.
		return (Integer) mRows.get(position)[1] < 0 ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GroupInfo group = (GroupInfo) mRows.get(position)[0];
		int start = (Integer) mRows.get(position)[1];
		if (convertView == null)
			convertView = start < 0 ? mActivity.getLayoutInflater().inflate(
					R.layout.audio_fragment_listview_item_group, parent, false) : newRow(parent);
		if (start >= 0) {
			bindRow(convertView, group, start);
			return convertView;
		}
		((TextView) convertView.findViewById(R.id.tv_music_item_group_name)).setText(group.groupName);
		((TextView) convertView.findViewById(R.id.tv_music_item_group_filenum)).setText(group.fileNum
				+ mActivity.getString(R.string.common_unit_file));
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_audio_item_group_multi);
		cb.setVisibility(mIsMultiMode ? View.VISIBLE : View.GONE);
		cb.setChecked(isGroupSelected(group));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsMultiMode) {
					// A group with no loaded files never counts as selected, so the first tap
					// selects everything loaded.
					boolean select = !isGroupSelected(group);
					// Only loaded files change; files of pages not fetched yet stay unselected.
					for (FileInfo f : getLoadedFiles(group))
						selectFile(f, select);
					changed();
				} else {
					// remove returns false when the group was expanded, so this line toggles the
					// collapse either way.
					if (!mCollapsed.remove(group))
						mCollapsed.add(group);
					notifyDataSetChanged();
					mListener.clickGroup(position);
				}
			}
		});
		return convertView;
	}

	/** The file at index of group; asks for its page when it is not loaded yet. */
	FileInfo getFile(GroupInfo group, int index) {
		FileInfo[] files = mFiles.get(group.groupId);
		// The length check covers an array sized before fileNum grew.
		if (files != null && index < files.length && files[index] != null)
			return files[index];
		// Integer division rounds down to the page start: 47 / 30 * 30 = 30.
		int start = index / PAGE_COUNT * PAGE_COUNT;
		// add returns false for a key already present, so a page is never requested twice.
		if (mAsked.add(group.groupId + ":" + start))
			mListener.getNextPageFiles(group.groupId, start, PAGE_COUNT);
		return null;
	}

	List<FileInfo> getLoadedFiles(GroupInfo group) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		FileInfo[] files = mFiles.get(group.groupId);
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i] != null)
				list.add(files[i]);
		return list;
	}

	boolean isGroupSelected(GroupInfo group) {
		List<FileInfo> files = getLoadedFiles(group);
		return !files.isEmpty() && mSelectedFiles.containsAll(files);
	}

	void selectFile(FileInfo file, boolean select) {
		if (select)
			mSelectedFiles.add(file);
		else
			mSelectedFiles.remove(file);
	}

	/** Tap on a file: toggles it in multi-select, else opens it; long press starts multi-select. */
	void bindFileClick(View view, final FileInfo file) {
		// A null file gets null listeners, which clears those left on a recycled view.
		view.setOnClickListener(file == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsMultiMode) {
					selectFile(file, !mSelectedFiles.contains(file));
					changed();
				} else {
					openFile(file);
				}
			}
		});
		// Returning true consumes the long press, so no click follows it.
		view.setOnLongClickListener(file == null ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!mIsMultiMode) {
					mIsMultiMode = true;
					mSelectedFiles.add(file);
					changed();
				}
				return true;
			}
		});
	}

	void openFile(FileInfo file) {
		// The playlist holds every loaded file of the tapped file's type, group by group in shown
		// order.
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		for (GroupInfo g : getShownGroups())
			for (FileInfo other : getLoadedFiles(g))
				if (other.fileType == file.fileType)
					list.add(other);
		// Types up to VIDEO_TYPE go to the media player with the tapped file's position in that
		// playlist; other types go to the file viewer.
		if (file.fileType <= FileInfo.VIDEO_TYPE)
			MediaUtils.playMedia(mActivity, file.fileType, list.indexOf(file), list);
		else
			new FileViewInteractionHub(mActivity).openFile(file, list);
	}

	/** redraws and tells the fragment the selection */
	void changed() {
		notifyDataSetChanged();
		mListener.mutilSelectModeChanged(mIsMultiMode, getSelectFileInfos().size(), getSelectedGroupInfos().size());
	}

	public int getFilesNumInPage() {
		int count = 0;
		for (GroupInfo g : getShownGroups())
			count += getLoadedFiles(g).size();
		return count;
	}

	public void changeSelectMode() {
		// Entering or leaving multi-select always starts from an empty selection.
		mIsMultiMode = !mIsMultiMode;
		mSelectedFiles.clear();
		mSelectedGroups.clear();
		changed();
	}

	public void selectAllFiles(boolean select) {
		mSelectedFiles.clear();
		for (GroupInfo g : getShownGroups())
			if (select)
				mSelectedFiles.addAll(getLoadedFiles(g));
		changed();
	}

	public void setServerTime(long serverTime) {
		mServerTime = serverTime;
	}

	/** Drops the loaded files and the selection (the rows follow on notifyDataSetChanged). */
	public void resetData() {
		mFiles.clear();
		mAsked.clear();
		mSelectedFiles.clear();
		mSelectedGroups.clear();
	}

	public void setGroupInfoList(List<GroupInfo> groupInfos) {
		mGroupInfos = groupInfos;
	}

	public void setSortType(int sortType) {
		mSortType = sortType;
	}

	/** whether rows of files (not only groups) are shown */
	public boolean getShowFile() {
		return true;
	}

	public void refreshData(String groupId, int start, int count, List<FileInfo> list) {
		for (GroupInfo g : mGroupInfos) {
			if (g.groupId.equals(groupId)) {
				FileInfo[] files = mFiles.get(groupId);
				// The array is sized from fileNum and replaced, dropping what was loaded, when
				// fileNum has grown beyond it.
				if (files == null || files.length < g.fileNum)
					mFiles.put(groupId, files = new FileInfo[g.fileNum]);
				// Entries past the array end are dropped; with fileNum 40, start 30 and 15
				// entries, slots 30 to 39 are filled and 5 entries are ignored.
				for (int i = 0; i < list.size() && start + i < files.length; i++)
					files[start + i] = list.get(i);
			}
		}
		// Redraws even when no group matched the id.
		notifyDataSetChanged();
	}

	public List<FileInfo> getSelectFileInfos() {
		return new ArrayList<FileInfo>(mSelectedFiles);
	}

	public List<GroupInfo> getSelectedGroupInfos() {
		// Explicitly selected groups come first, then each shown group whose loaded files are all
		// selected, without duplicates.
		List<GroupInfo> list = new ArrayList<GroupInfo>(mSelectedGroups);
		for (GroupInfo g : getShownGroups())
			if (isGroupSelected(g) && !list.contains(g))
				list.add(g);
		return list;
	}
}
