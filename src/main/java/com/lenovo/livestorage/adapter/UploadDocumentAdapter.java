/*
 * Shows a list of documents with an icon, a name, a size, a modified time and a checkbox. The
 * check state is kept on each DocumentInfo, not in the views. The caller supplies the list through
 * setDocument and a listener through setOnCheckBoxChangedListener. Clicks on a row checkbox and
 * setSelectedAll flip the flags and report the new state to that listener, while
 * getSelectDocumentInfo and isCheckedAll read the flags back.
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
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.fragment.SelectUploadDocumentFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadDocumentAdapter extends BaseAdapter {

	private Context mContext;
	private SelectUploadDocumentFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;
	/**
	 * Starts empty, so getCount returns 0 and the loops do nothing before setDocument is called.
	 */
	private List<DocumentInfo> documentInfos = new ArrayList<DocumentInfo>();
	private FileIconHandler handler;

	public UploadDocumentAdapter(Context context) {
		mContext = context;
		handler = FileIconHandler.getInstance(mContext);
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so flags changed here are seen on the
	 * caller's objects. A null list would make getCount throw, and this method does not refresh
	 * the list view itself.
	 */
	public void setDocument(List<DocumentInfo> documentInfos) {
		this.documentInfos = documentInfos;
	}

	public void setOnCheckBoxChangedListener(
			SelectUploadDocumentFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener) {
		this.checkBoxChangedListener = checkBoxChangedListener;
	}

	/**
	 * Builds a new list of the checked items in adapter order, which is empty when nothing is
	 * checked.
	 */
	public List<DocumentInfo> getSelectDocumentInfo() {
		List<DocumentInfo> selectDocumentInfos = new ArrayList<DocumentInfo>();
		for (DocumentInfo documentInfo : documentInfos) {
			if (documentInfo.isChecked()) {
				selectDocumentInfos.add(documentInfo);
			}
		}

		return selectDocumentInfos;
	}
	
	/**
	 * Sets every flag first and then notifies the listener once with the new value; the listener
	 * is called even when the list is empty.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (DocumentInfo documentInfo : documentInfos) {
			documentInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
		}
	}
	/**
	 * An empty list returns true, because the loop finds no unchecked item.
	 */
	public boolean isCheckedAll () {
		for (DocumentInfo documentInfo : documentInfos) {
			if (!documentInfo.isChecked()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int getCount() {
		return documentInfos.size();
	}

	@Override
	public DocumentInfo getItem(int position) {
		return documentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every view below is reset for this position, so no text
		// or check state is carried over from the previous row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_music_adapter, parent, false);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.upload_music_image);
		handler.setFileIcon(getItem(position).getFilePath(),
				getItem(position).getFileId(), 0L, image, 0);
		TextView fileName = (TextView) convertView.findViewById(R.id.upload_music_fileName);

		TextView duration = (TextView) convertView
				.findViewById(R.id.upload_music_duration);
		// The view id says duration, but this adapter puts the formatted file size there.
		duration.setText(getFileSizeString(getItem(position).getFileSize()));

		TextView createTime = (TextView) convertView
				.findViewById(R.id.upload_music_createtime);
		// Name and time come from disk only when the path is an existing regular file. Otherwise
		// the stored name is shown with a blank time, so a deleted file still gets a readable row.
		File file = new File(getItem(position).getFilePath());
		if (file.exists() && file.isFile()) {
			long lastModified = file.lastModified();
			createTime.setText(FormatUtil.getTimeString(lastModified));
			fileName.setText(file.getName());
		}else{
			createTime.setText("");
			fileName.setText(getItem(position).getFileName());
		}

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.upload_music_checkbox);
		checkBox.setChecked(getItem(position).isChecked());
		// The listener is set again on every bind because rows are recycled, and each closure
		// captures its own position.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the flag from the model rather than from the CheckBox, then stores and
				// reports the inverted value.
				boolean isChecked = getItem(position).isChecked();
				getItem(position).setChecked(!isChecked);

				if (checkBoxChangedListener != null) {
					checkBoxChangedListener.onCheckBoxChangerListener(!isChecked);
				}

			}
		});

		return convertView;
	}

	/**
	 * Turns a byte count into a short string with a unit such as KB or MB.
	 */
	private String getFileSizeString(long size) {
		return Formatter.formatFileSize(mContext, size);
	}
}
