/*
 * Pictures in two modes. Under folder sort with no album entered, each row holds up to three
 * albums, and each album's cover is the first picture, fetched once through getCover and stored by
 * setFileInfo. Otherwise the base rows hold three pictures each. Tapping an album sets mAlbum,
 * clears the loaded files and the asked pages, and redraws, so getShownGroups returns only that
 * album and its pages are requested fresh. While the grid shows, the selection is albums in
 * mSelectedGroups, and getSelectFileInfos turns them into folder entries.
 */
package com.lenovo.livestorage.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.utils.FileIconHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Pictures three a row under their group; sorted by album (SORTTYPE_FOLER) the groups themselves
 * show as a grid of albums (cover = first picture) until one is entered.
 */
public class ImageAdapter extends BaseContentAdapter {
	static final int PER_ROW = 3;
	/**
	 * mShowFiles is false under folder sort and is what getShowFile reports.
	 */
	public boolean mAlbumEntered, mShowFiles;
	private GroupInfo mAlbum;
	/**
	 * First picture of each album by group id; filled by setFileInfo and cleared by resetData.
	 */
	private HashMap<String, FileInfo> mCovers = new HashMap<String, FileInfo>();
	private FileIconHelper mIconHelper = new FileIconHelper();

	public ImageAdapter(Activity activity, List<GroupInfo> groupInfos, List<FileInfo> fileInfos,
			AdapterToFragmentListener listener, int sortType) {
		super(activity, groupInfos, fileInfos, listener, sortType);
		// This is set after super, which had already built rows without it.
		mShowFiles = sortType != GroupInfo.SORTTYPE_FOLER;
	}

	public boolean showAlbumMode() {
		return mSortType == GroupInfo.SORTTYPE_FOLER && !mAlbumEntered;
	}

	@Override
	int getFilesPerRow() {
		return PER_ROW;
	}

	@Override
	List<GroupInfo> getShownGroups() {
		// Once an album is entered, only that group is listed, played or selected.
		return mAlbumEntered ? Collections.singletonList(mAlbum) : mGroupInfos;
	}

	@Override
	void buildRows() {
		if (!showAlbumMode()) {
			super.buildRows();
			return;
		}
		mRows.clear();
		// One row per three albums, keyed by the row's first album; 7 albums give starts 0, 3 and
		// 6. There are no header rows here, because every start is 0 or more.
		for (int i = 0; i < mGroupInfos.size(); i += PER_ROW)
			mRows.add(new Object[] { mGroupInfos.get(i), i });
	}

	@Override
	View newRow(ViewGroup parent) {
		// Each cell has width 0 and weight 1, so the three cells share the row width equally.
		LinearLayout row = new LinearLayout(mActivity);
		for (int i = 0; i < PER_ROW; i++)
			row.addView(mActivity.getLayoutInflater().inflate(R.layout.photo_fragment_listview_file, row, false),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	@Override
	void bindRow(View view, GroupInfo group, int start) {
		boolean album = showAlbumMode();
		for (int k = 0; k < PER_ROW; k++) {
			View cell = ((ViewGroup) view).getChildAt(k);
			int index = start + k;
			GroupInfo albumGroup = album && index < mGroupInfos.size() ? mGroupInfos.get(index) : null;
			// In the grid a cell shows the album at that index; otherwise it shows the file at
			// that index if it is below fileNum. With start 6 and fileNum 7, only the first cell
			// gets a file.
			FileInfo file = album ? (albumGroup == null ? null : getCover(albumGroup)) : (index < group.fileNum ? getFile(group, index) : null);
			// An album cell stays visible while its cover is still missing.
			cell.setVisibility(file == null && albumGroup == null ? View.INVISIBLE : View.VISIBLE);
			if (file == null && albumGroup == null)
				continue;
			TextView name = (TextView) cell.findViewById(R.id.tv_photo_item_album_name1);
			name.setVisibility(album ? View.VISIBLE : View.GONE);
			CheckBox cb = (CheckBox) cell.findViewById(R.id.cb_photo_item_file_select1);
			cb.setVisibility(mIsMultiMode ? View.VISIBLE : View.GONE);
			ImageView iv = (ImageView) cell.findViewById(R.id.iv_photo_item_file_pic1);
			if (file != null)
				mIconHelper.setIcon(file, iv, null, mActivity, index, FormatUtil.getResIdByFileType(file.fileName));
			else
				iv.setImageDrawable(null);
			if (album) {
				name.setText(getAlbumShowName(albumGroup) + "(" + albumGroup.fileNum + ")");
				cb.setChecked(mSelectedGroups.contains(albumGroup));
				bindAlbumClick(cell, albumGroup);
			} else {
				cb.setChecked(mSelectedFiles.contains(file));
				bindFileClick(cell, file);
			}
		}
	}

	private FileInfo getCover(GroupInfo group) {
		FileInfo cover = mCovers.get(group.groupId);
		// The "cover:" key shares mAsked with the page keys and asks once for a single file from
		// index 0.
		if (cover == null && mAsked.add("cover:" + group.groupId))
			mListener.getNextPageFiles(group.groupId, 0, 1);
		return cover;
	}

	/** Tap: toggles the album in multi-select, else enters it; long press starts multi-select. */
	private void bindAlbumClick(View cell, final GroupInfo group) {
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsMultiMode) {
					// remove returns false for an unselected album, so one tap toggles it.
					if (!mSelectedGroups.remove(group))
						mSelectedGroups.add(group);
					changed();
					return;
				}
				mAlbumEntered = true;
				mAlbum = group;
				// The grid's file pages and asked keys are dropped, so the album's pages are
				// requested from scratch; covers stay.
				mFiles.clear();
				mAsked.clear();
				mListener.showTitle(getAlbumShowName(group));
				mListener.initAlbumDir(group.groupName);
				// showAlbumMode is now false, so the rebuild makes base rows for the entered
				// album.
				notifyDataSetChanged();
			}
		});
		cell.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!mIsMultiMode) {
					mIsMultiMode = true;
					mSelectedGroups.add(group);
					changed();
				}
				return true;
			}
		});
	}

	public GroupInfo getGroupInfo() {
		return mAlbum;
	}

	/** The album's files again, after its scene changed the count to total. */
	public void reloadData(GroupInfo info, int total) {
		// fileNum is changed on the given group itself, so the rebuilt rows follow the new total.
		info.fileNum = total;
		resetData();
		notifyDataSetChanged();
	}

	/** Takes the cover pictures of the album grid; true = consumed. */
	public boolean setFileInfo(String groupId, List<FileInfo> list) {
		if (!showAlbumMode())
			return false;
		// An empty answer stores no cover, and its "cover:" key stays in mAsked, so it is not
		// requested again until a reset; the list still redraws.
		if (!list.isEmpty())
			mCovers.put(groupId, list.get(0));
		notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean getShowFile() {
		return mShowFiles;
	}

	@Override
	public void setSortType(int sortType) {
		super.setSortType(sortType);
		mShowFiles = sortType != GroupInfo.SORTTYPE_FOLER;
	}

	@Override
	public void resetData() {
		super.resetData();
		mCovers.clear();
	}

	public void resetScene() {
		resetData();
		notifyDataSetChanged();
	}

	@Override
	public int getFilesNumInPage() {
		// In the grid the count is of albums, not pictures.
		return showAlbumMode() ? mGroupInfos.size() : super.getFilesNumInPage();
	}

	@Override
	public void selectAllFiles(boolean select) {
		// Album selection is reset here; the super call then resets the file selection and
		// redraws.
		mSelectedGroups.clear();
		if (select && showAlbumMode())
			mSelectedGroups.addAll(mGroupInfos);
		super.selectAllFiles(select);
	}

	/** In the album grid the selected albums, as their folders. */
	@Override
	public List<FileInfo> getSelectFileInfos() {
		if (!showAlbumMode())
			return super.getSelectFileInfos();
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		for (GroupInfo g : mSelectedGroups) {
			FileInfo folder = new FileInfo();
			folder.fileType = FileInfo.FOLDER_TYPE;
			folder.fileName = new File(g.groupName).getName();
			// The folder's path is the group name and its last segment is its name, so
			// "/a/b/Camera" gives "Camera". Size holds the picture count, not bytes.
			folder.filePath = g.groupName;
			folder.size = g.fileNum;
			list.add(folder);
		}
		return list;
	}

	public ArrayList<FileInfo> getSelectFileInfo() {
		// The cast holds because both branches of getSelectFileInfos return an ArrayList.
		return (ArrayList<FileInfo>) getSelectFileInfos();
	}

	public String getAlbumShowName(GroupInfo group) {
		// The group name is mapped to its shown path, and only its last segment is kept.
		return new File(ClientInfosHelper.getInstance().getShowPath(group.groupName)).getName();
	}
}
