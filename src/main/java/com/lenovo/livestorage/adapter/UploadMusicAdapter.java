/*
 * Shows a list of audio tracks with an icon, a name, a formatted duration, the file's modified
 * time and a checkbox. The check state lives on each AudioInfo. The caller sets the list and a
 * listener. Checkbox clicks and setSelectedAll flip the flags and report the new state, while
 * getSelectAudioInfo and isCheckedAll read the flags back. Selection activity is logged under the
 * "SELECT" tag.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.fragment.SelectUploadMusicFilesFragment;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadMusicAdapter extends BaseAdapter {

	private Context mContext;
	private SelectUploadMusicFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener;
	/**
	 * Starts empty so getCount is 0 until setAudios is called.
	 */
	private List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
	private FileIconHandler handler;

	public UploadMusicAdapter(Context context) {
		mContext = context;
		handler = FileIconHandler.getInstance(mContext);
	}

	/**
	 * Keeps the caller's list reference, so check flags set here show on the caller's AudioInfo
	 * objects.
	 */
	public void setAudios(List<AudioInfo> audioInfos) {
		this.audioInfos = audioInfos;
	}

	public void setOnCheckBoxChangedListener(
			SelectUploadMusicFilesFragment.MyCheckBoxChangedListener checkBoxChangedListener) {
		this.checkBoxChangedListener = checkBoxChangedListener;
	}

	/**
	 * Logs each checked file name and returns a new list of checked items in adapter order, which
	 * is empty if none are checked.
	 */
	public List<AudioInfo> getSelectAudioInfo() {
		LogUtil.d("SELECT", "music.getSelectAudioInfo()...");
		List<AudioInfo> selectAudioInfos = new ArrayList<AudioInfo>();
		for (AudioInfo audioInfo : audioInfos) {
			if (audioInfo.isChecked()) {
				LogUtil.d("SELECT", "music.getSelectAudioInfo()..."
						+ " fileName = " + audioInfo.getFileName()
						+ " isChecked");
				selectAudioInfos.add(audioInfo);
			}
		}

		return selectAudioInfos;
	}
	
	/**
	 * Sets every flag and then notifies the listener once with the new value, even for an empty
	 * list.
	 */
	public void setSelectedAll(boolean isChecked) {
		for (AudioInfo audioInfo : audioInfos) {
			audioInfo.setChecked(isChecked);
		}
		if (checkBoxChangedListener != null) {
			checkBoxChangedListener.onCheckBoxChangerListener(isChecked);
		}
	}
	/**
	 * Returns true for an empty list.
	 */
	public boolean isCheckedAll () {
		for (AudioInfo audioInfo : audioInfos) {
			if (!audioInfo.isChecked()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return audioInfos.size();
	}

	@Override
	public AudioInfo getItem(int position) {
		return audioInfos.get(position);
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

		ImageView image = (ImageView) convertView
				.findViewById(R.id.upload_music_image);
		// Unlike the document adapter, the album id is also passed when the icon is chosen.
		handler.setFileIcon(getItem(position).getFilePath(),
				getItem(position).getFileId(), getItem(position).getAlbumId(),
				image, 0);

		TextView fileName = (TextView) convertView
				.findViewById(R.id.upload_music_fileName);
		// The name always comes from the model here, not from disk.
		fileName.setText(getItem(position).getFileName());

		TextView duration = (TextView) convertView
				.findViewById(R.id.upload_music_duration);
		// The track duration is shown in the field that other adapters use for size.
		duration.setText(FormatUtil.getDurationString(getItem(position)
				.getDuration()));

		TextView createTime = (TextView) convertView
				.findViewById(R.id.upload_music_createtime);
		// The time is shown only for an existing regular file. Otherwise the text is cleared, so a
		// recycled row does not keep another track's time.
		File file = new File(getItem(position).getFilePath());
		if (file.exists() && file.isFile()) {
			long lastModified = file.lastModified();
			createTime.setText(FormatUtil.getTimeString(lastModified));
		} else {
			createTime.setText("");
		}

		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.upload_music_checkbox);
		checkBox.setChecked(getItem(position).isChecked());
		// The listener is rebound on each getView, since rows are recycled and the closure holds
		// this position.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is logged before the flip, so the log shows the old value.
				boolean isChecked = getItem(position).isChecked();

				LogUtil.d("SELECT",
						"music.onClick()..." + "fileName = "
								+ getItem(position).getFileName()
								+ " isChecked = " + isChecked);

				getItem(position).setChecked(!isChecked);

				if (checkBoxChangedListener != null) {
					checkBoxChangedListener.onCheckBoxChangerListener(!isChecked);
				}

			}
		});

		return convertView;
	}
}
