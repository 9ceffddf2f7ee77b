package com.lenovo.livestorage.adapter;

import android.app.Activity;

import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

/** Video rows: as audio rows, with the duration as second line. */
public class VideoAdapter extends AudioAdapter {
	public VideoAdapter(Activity activity, List<GroupInfo> groupInfos, List<FileInfo> fileInfos,
			AdapterToFragmentListener listener, int sortType) {
		super(activity, groupInfos, fileInfos, listener, sortType);
	}
}
