package com.lenovo.livestorage.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.picture.PicturePlayerActivity;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.ClientInfosHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Opens server media (type 0 picture, 1 music, 2 video), shows file details and records visits.
 */
public class MediaUtils {

	public static void playMedia(Context context, int type, int index, ArrayList<FileInfo> list) {
		FileInfo f = list.get(index);
		if (type == 1) {
			MusicServiceManager.getInstence(context).playMusic(list, index);
		} else {
			Intent intent;
			if (type == 0) {
				intent = new Intent(context, PicturePlayerActivity.class);
				intent.putExtra(PicturePlayerActivity.KEY_PLAY_INDEX, index);
				intent.putParcelableArrayListExtra(PicturePlayerActivity.KEY_ITEMLIST, list);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(NetUtils.getDownloadUrl(f.filePath)), "video/*");
			}
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		visitFile(context, f);
	}

	/** Adds the edit time as a fragment (never sent), so a changed file gets a new cache key. */
	public static String wrapUrl(String url, long uploadTime) {
		return TextUtils.isEmpty(url) ? url : url + "#t=" + uploadTime;
	}

	public static void showDetailsDialog(Context context, int fileType, FileInfo f) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		String unknown = context.getString(R.string.common_unknown);
		map.put(context.getString(R.string.dialog_details_name), f.fileName);
		map.put(context.getString(R.string.dialog_details_size), Formatter.formatFileSize(context, f.size));
		map.put(context.getString(R.string.dialog_details_create_time),
				FormatUtil.getDateString(f.createTime, FormatUtil.DATE_FORMAT_STR1));
		if (fileType == 1) {
			map.put(context.getString(R.string.dialog_details_singer),
					TextUtils.isEmpty(f.artist) ? context.getString(R.string.common_unknown_singer) : f.artist);
			map.put(context.getString(R.string.dialog_details_album), TextUtils.isEmpty(f.album) ? unknown : f.album);
		}
		if (fileType == 1 || fileType == 2) {
			map.put(context.getString(R.string.dialog_details_duration),
					f.duration > 0 ? FormatUtil.getDurationString(f.duration) : unknown);
		}
		if (fileType == 0) {
			map.put(context.getString(R.string.dialog_details_dimension),
					TextUtils.isEmpty(f.frame) ? unknown : f.frame.replace("x", "*"));
		}
		map.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(f.filePath));
		new LiveStorageAlertDialog.Builder(context).setTitle(R.string.dialog_details_title).setFileDetailView(map)
				.setPositiveButton(R.string.common_button_confirm, null).create().show();
	}

	public static void visitFile(Context context, FileInfo f) {
		RecentVisitFileDao.getInstance(context).insertOrUpdate(new RecentFileInfo(f.fileType, f.fileName,
				f.clientId, f.createTime, System.currentTimeMillis(), f.fileUrl, f.thumbnailUrl, f.filePath));
	}
}
