/*
 * Lists the entries of a local folder, each of which may be a file or a directory, with a check
 * state kept on each FileRootInfo. Checkbox clicks toggle any entry. Row clicks either uncheck a
 * checked entry, open a directory through onDircetoryClickListener, or check a file. Each change
 * is reported to the listener with the entry's absolute path and its new state. The size column
 * shows the byte size for a file and the count of non-hidden children for a directory.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.fragment.SelectUploadFileDetailFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileDetailAdapter extends BaseAdapter {

	private Context mContext;
	private SelectUploadFileDetailFragment.MyCheckBoxChangedListener checkBoxChangedListener;
	/**
	 * Starts empty so the adapter is usable before setFileRoots is called.
	 */
	private List<FileRootInfo> fileRoots = new ArrayList<FileRootInfo>();
	private FileIconHandler handler;

	public UploadFileDetailAdapter(Context context) {
		mContext = context;
		handler = FileIconHandler.getInstance(mContext);
	}

	public void setFileRoots(List<FileRootInfo> fileRoots) {
		this.fileRoots = fileRoots;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<FileRootInfo> getFileRoots() {
		return fileRoots;
	}

	public void setOnCheckBoxChangedListener(
			SelectUploadFileDetailFragment.MyCheckBoxChangedListener checkBoxChangedListener) {
		this.checkBoxChangedListener = checkBoxChangedListener;
	}
	
	/**
	 * Passes an empty string as the path, because the change covers every entry rather than one
	 * file.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (FileRootInfo fielRootInfo : fileRoots) {
			fielRootInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener("",isChecked);
		}
	}
	/**
	 * An empty list returns true, since the loop finds no unchecked entry.
	 */
	public boolean isCheckedAll () {
		for (FileRootInfo fielRootInfo : fileRoots) {
			if (!fielRootInfo.isChecked()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return fileRoots.size();
	}

	@Override
	public FileRootInfo getItem(int position) {
		return fileRoots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_music_adapter, parent, false);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.upload_music_image);
		// The icon is chosen from the absolute path alone, with zero passed for both numeric
		// arguments.
		handler.setFileIcon(getItem(position).getFile().getAbsolutePath(),
				0L, 0L, image, 0);
		TextView fileName = (TextView) convertView.findViewById(R.id.upload_music_fileName);
		String name = getItem(position).getName();
		fileName.setText(name);
		TextView size = (TextView) convertView.findViewById(R.id.upload_music_duration);
		size.setText(getFileSizeString(getItem(position).getFile()));
		TextView createTime = (TextView) convertView.findViewById(R.id.upload_music_createtime);
		// INVISIBLE hides the time for directories but keeps its space in the row. The else branch
		// must set VISIBLE again, because a recycled row may have been hidden for a directory.
		if (getItem(position).getFile().isDirectory()) {
			createTime.setVisibility(View.INVISIBLE);
		} else {
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(FormatUtil.getTimeString(getItem(position).getFile().lastModified()));
		}

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.upload_music_checkbox);
		checkBox.setChecked(getItem(position).isChecked());
		// Unlike the row click, this toggle also checks directories.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = getItem(position).isChecked();
				
				getItem(position).setChecked(!isChecked);
				if (checkBoxChangedListener != null) {
					checkBoxChangedListener.onCheckBoxChangerListener(getItem(position).getFile().getAbsolutePath(), !isChecked);
				}

			}
		});
		
		// Row click: unchecks a checked item, opens a directory, or checks a file
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = getItem(position).isChecked();
				
				if (isChecked) {
					getItem(position).setChecked(false);
					if (checkBoxChangedListener != null) {
						checkBoxChangedListener.onCheckBoxChangerListener(getItem(position).getFile().getAbsolutePath() ,false);
					}
				} else {
					File file = getItem(position).getFile();
					// A path that is neither a directory nor a regular file, such as one removed
					// since listing, makes the click do nothing.
					if (file.isDirectory()) {
						if (checkBoxChangedListener != null) {
							checkBoxChangedListener.onDircetoryClickListener(file.getAbsolutePath());
						}
					} else if (file.isFile()){
						getItem(position).setChecked(true);
						if (checkBoxChangedListener != null) {
							checkBoxChangedListener.onCheckBoxChangerListener(getItem(position).getFile().getAbsolutePath(),true);
						}
					}
				}
				
			}
		});

		return convertView;
	}

	/**
	 * For a directory holding "a.txt", ".nomedia" and "b", the count is 2, giving "2" followed by
	 * the unit string. If listFiles returns null, for example for an unreadable directory, the
	 * count stays 0.
	 */
	private String getFileSizeString(File file) {
		if (file.isDirectory()) {
			// count only non-hidden entries
			int count = 0;
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (!files[i].getName().startsWith(".")) {
						count++;
					}
				}
			}
			return count + mContext.getString(R.string.common_unit_file);
		} else {
			long length = file.length();
			return Formatter.formatFileSize(mContext, length);
		}
	}
}
