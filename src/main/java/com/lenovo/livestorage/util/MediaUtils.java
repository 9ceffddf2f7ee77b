/*
 * playMedia chooses how to open an item by type: music goes to the music service with the whole
 * list and index, pictures to PicturePlayerActivity with the list and index, and any other type to
 * an app that views a video URL built by NetUtils. Each path ends in visitFile, which stores a
 * RecentFileInfo through RecentVisitFileDao. showDetailsDialog builds an ordered label-to-value
 * map whose rows depend on the type and shows it in a LiveStorageAlertDialog.
 */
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
		// index must be valid for list, or get throws before anything opens.
		FileInfo fileInfo = list.get(index);
		if (type == FileInfo.MUSIC_TYPE) {
			MusicServiceManager.getInstence(context).playMusic(list, index);
		} else {
			Intent intent;
			if (type == FileInfo.PICTRUE_TYPE) {
				intent = new Intent(context, PicturePlayerActivity.class);
				intent.putExtra(PicturePlayerActivity.KEY_PLAY_INDEX, index);
				intent.putParcelableArrayListExtra(PicturePlayerActivity.KEY_ITEMLIST, list);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(NetUtils.getDownloadUrl(fileInfo.filePath)), "video/*");
			}
			// A context that is not an Activity has no task to start in, so Android needs
			// FLAG_ACTIVITY_NEW_TASK there.
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		visitFile(context, fileInfo);
	}

	/** Adds the edit time as a fragment (never sent), so a changed file gets a new cache key. */
	public static String wrapUrl(String url, long uploadTime) {
		// A null or empty url comes back unchanged; otherwise "a.jpg" with time 5 gives
		// "a.jpg#t=5".
		return TextUtils.isEmpty(url) ? url : url + "#t=" + uploadTime;
	}

	public static void showDetailsDialog(Context context, int fileType, FileInfo fileInfo) {
		// LinkedHashMap keeps insertion order, so rows appear as added: name, size, created time,
		// the type's own rows, then path.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		String unknown = context.getString(R.string.common_unknown);
		map.put(context.getString(R.string.dialog_details_name), fileInfo.fileName);
		map.put(context.getString(R.string.dialog_details_size), Formatter.formatFileSize(context, fileInfo.size));
		map.put(context.getString(R.string.dialog_details_create_time),
				FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1));
		if (fileType == FileInfo.MUSIC_TYPE) {
			map.put(context.getString(R.string.dialog_details_singer),
					TextUtils.isEmpty(fileInfo.artist) ? context.getString(R.string.common_unknown_singer) : fileInfo.artist);
			map.put(context.getString(R.string.dialog_details_album), TextUtils.isEmpty(fileInfo.album) ? unknown : fileInfo.album);
		}
		if (fileType == FileInfo.MUSIC_TYPE || fileType == FileInfo.VIDEO_TYPE) {
			map.put(context.getString(R.string.dialog_details_duration),
					fileInfo.duration > 0 ? FormatUtil.getDurationString(fileInfo.duration) : unknown);
		}
		if (fileType == FileInfo.PICTRUE_TYPE) {
			// A frame such as "1920x1080" is shown as "1920*1080".
			map.put(context.getString(R.string.dialog_details_dimension),
					TextUtils.isEmpty(fileInfo.frame) ? unknown : fileInfo.frame.replace("x", "*"));
		}
		map.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath));
		new LiveStorageAlertDialog.Builder(context).setTitle(R.string.dialog_details_title).setFileDetailView(map)
				.setPositiveButton(R.string.common_button_confirm, null).create().show();
	}

	public static void visitFile(Context context, FileInfo fileInfo) {
		// Copies the fields the recent list needs, plus the current time from
		// System.currentTimeMillis.
		RecentVisitFileDao.getInstance(context).insertOrUpdate(new RecentFileInfo(fileInfo.fileType, fileInfo.fileName,
				fileInfo.clientId, fileInfo.createTime, System.currentTimeMillis(), fileInfo.fileUrl, fileInfo.thumbnailUrl, fileInfo.filePath));
	}
}
