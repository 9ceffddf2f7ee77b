/*
 * Fills the file rows of the grouped list for audio-like categories. The base adapter builds the
 * rows, inflates a new one through newRow when nothing can be recycled, and then calls bindRow
 * with the group and file index. bindRow gets the file through getFile. While that file's page is
 * not loaded, getFile returns null and asks for the page, so the row stays hidden until
 * refreshData fills it and redraws.
 */
package com.lenovo.livestorage.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.FileIconHelper;
import com.lenovo.livestorage.utils.Util;

import java.util.List;

/**
 * One file a row: icon, name, a second line (singer, duration or date by file type) and size.
 */
public class AudioAdapter extends BaseContentAdapter {
	/**
	 * Each adapter keeps its own icon helper and uses it for every row icon it binds.
	 */
	private FileIconHelper mIconHelper = new FileIconHelper();

	public AudioAdapter(Activity activity, List<GroupInfo> groupInfos, List<FileInfo> fileInfos,
			AdapterToFragmentListener listener, int sortType) {
		super(activity, groupInfos, fileInfos, listener, sortType);
	}

	@Override
	View newRow(ViewGroup parent) {
		return mActivity.getLayoutInflater().inflate(R.layout.audio_fragment_listview_item_file, parent, false);
	}

	@Override
	void bindRow(View view, GroupInfo group, int start) {
		// A null result means the page is not loaded yet; getFile has already asked the fragment
		// for it.
		FileInfo file = getFile(group, start);
		// This runs before the null check so that a recycled row drops the listeners of the file
		// it showed before, because bindFileClick sets null listeners for a null file.
		bindFileClick(view, file);
		// INVISIBLE, not GONE, keeps the row's height while its file is still loading.
		view.setVisibility(file == null ? View.INVISIBLE : View.VISIBLE);
		if (file == null)
			return;
		String second;
		if (file.fileType == FileInfo.MUSIC_TYPE)
			second = TextUtils.isEmpty(file.artist) ? mActivity.getString(R.string.common_unknown_singer) : file.artist;
		else if (file.fileType == FileInfo.VIDEO_TYPE)
			second = FormatUtil.getDurationString(file.duration);
		else
			second = FormatUtil.getDateString(file.uploadTime, FormatUtil.DATE_FORMAT_STR1);
		((TextView) view.findViewById(R.id.tv_music_item_file_name)).setText(file.fileName);
		((TextView) view.findViewById(R.id.tv_music_item_file_duration)).setText(second);
		((TextView) view.findViewById(R.id.tv_music_item_file_size)).setText(Util.convertStorage(file.size));
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_audio_item_file_select);
		// The check box is set on every bind because a recycled row may still show the state of
		// another file.
		cb.setVisibility(mIsMultiMode ? View.VISIBLE : View.GONE);
		cb.setChecked(mSelectedFiles.contains(file));
		mIconHelper.setIcon(file, (ImageView) view.findViewById(R.id.iv_music_item_file_icon), null, mActivity, start,
				FormatUtil.getResIdByFileType(file.fileName));
	}
}
