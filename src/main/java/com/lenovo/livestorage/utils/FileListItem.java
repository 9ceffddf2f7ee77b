/*
 * Binds one FileInfo to a list row view, setting its checkbox, display name, secondary text, size
 * text, icon and unread badge. When an entry sits directly inside one of the server's backup
 * directories and its name equals a client id, the row shows that client's name instead. The
 * client list comes from ClientInfosHelper and the server directories from the application's
 * ServerInfo. Paths from the FileViewInteractionHub decide whether the checkbox and badge apply.
 * Badge counts come from RecentUpLoadFileDao, and getCurrentFileListType picks folder icons.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.util.FormatUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FileListItem {

	/**
	 * fileInfo is dereferenced throughout, so it must not be null; position and bitmapUtils are
	 * only handed on to the icon helper.
	 */
	public static void setupFileListItemInfo(Context context, View view, FileInfo fileInfo, FileIconHelper fileIcon,
			FileViewInteractionHub fileViewInteractionHub, boolean isEdit, boolean isCheck, BitmapUtils bitmapUtils,RecentUpLoadFileDao recentUpLoadFileDao,ClientInfo clientInfo,int position) {
		
		// True when the hub is showing its root path itself rather than the ROOT placeholder; only
		// then can a folder row show an unread badge.
		boolean isBackup = false;
		if (fileViewInteractionHub.getCurrentPath()!="ROOT" && fileViewInteractionHub.getRootPath().equals(fileViewInteractionHub.getCurrentPath())) {
			isBackup = true;
		}
		// At the ROOT placeholder, entries whose filePath is empty or null get no checkbox.
		boolean isCanCheck = true;
		if (fileViewInteractionHub.getCurrentPath()=="ROOT" && TextUtils.isEmpty(fileInfo.filePath)) {
			isCanCheck = false;
		}
		ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
		if (isEdit) {
			// show or hide checkbox
			checkBox.setVisibility(isCanCheck ? View.VISIBLE : View.GONE);
			checkBox.setImageResource(isCheck?R.drawable.checkbox_pressed:R.drawable.checkbox_dischecked);
		} else {
			checkBox.setVisibility(View.GONE);
			checkBox.setTag(fileInfo);
		}
		if (fileInfo != null) {
			fileInfo.toString();
		}
		List<ClientInfo> clientsInfo = ClientInfosHelper.getInstance().getClientsInfo();
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
		boolean isClientPath = false;
		// Name substitution needs both the server info and the client list; without either, the
		// plain file name is shown.
		if (info != null && clientsInfo != null) {
			boolean isBackupPath = false;
			String serverAutoBackupDir = info.serverAutoBackupDir;
			String[] serverExpBackupDir = info.serverExpBackupDir;
			LogUtil.d("guolvgang","filePath : " + fileInfo.filePath);
			LogUtil.d("guolvgang","serverAutoBackupDir : " + serverAutoBackupDir + "/" + fileInfo.fileName);
			// Example: serverAutoBackupDir "/backup", fileName "abc" and filePath "/backup/abc"
			// match, so the entry counts as a direct child of the auto-backup directory.
			if (fileInfo.filePath.equals(serverAutoBackupDir + "/"+fileInfo.fileName)) {
				isBackupPath = true;
			}
			if (!isBackupPath && serverExpBackupDir != null) {
				for (int i = 0; i < serverExpBackupDir.length; i++) {
					LogUtil.d("guolvgang","serverExpBackupDir [" + i +"] : " + serverExpBackupDir[i] + "/" + fileInfo.fileName);
					if (fileInfo.filePath.equals(serverExpBackupDir[i] + "/" +fileInfo.fileName)) {
						isBackupPath = true;
						break;
					}
				}
			}
			LogUtil.d("guolvgang","--------------------------------------");
			if (isBackupPath) {
				// The first client whose id equals the file name wins; a client with id "abc" and
				// clientName "Phone" makes the row read "Phone".
				for (ClientInfo client : clientsInfo) {
					if (fileInfo.fileName.equals(client.id)) {
						Util.setText(view, R.id.file_name, client.clientName);
						isClientPath = true;
						break;
					}
				}
			}
		}
		if (!isClientPath) {
			Util.setText(view, R.id.file_name, fileInfo.fileName);
		}
		// file types: 1 audio, 2 video, 7 folder
		if (fileInfo.fileType == 1) {
			Util.setText(view, R.id.modified_time, TextUtils.isEmpty(fileInfo.artist) ? context.getString(R.string.common_unknown_singer) : fileInfo.artist);
		} else if (fileInfo.fileType == 2) {
			// A duration or upload time of -1 or less is shown as the unknown string.
			Util.setText(view, R.id.modified_time, (fileInfo.duration > -1) ? String.valueOf(FormatUtil.getDurationString(fileInfo.duration)) : context.getString(R.string.common_unknown));
		} else {
			Util.setText(view, R.id.modified_time, (fileInfo.uploadTime > -1) ? String.valueOf(FormatUtil.getDateString(fileInfo.uploadTime, FormatUtil.DATE_FORMAT_STR1)) : context.getString(R.string.common_unknown));
		}
		TextView modifiedTime = (TextView) view.findViewById(R.id.modified_time);
		// Folders still get text set above, but the field is hidden for them.
		modifiedTime.setVisibility((fileInfo.fileType == FileInfo.FOLDER_TYPE)?View.GONE:View.VISIBLE);
		LogUtil.d("FileListItem", "FileListItem name : " +  fileInfo.fileName + " time: " + fileInfo.uploadTime);
		
		// For folders the size value is printed as a plain number followed by the common_unit_file
		// string; other files get Util.convertStorage's formatted size.
		Util.setText(view, R.id.file_size, (fileInfo.fileType == FileInfo.FOLDER_TYPE) ? fileInfo.size + context.getResources().getString(R.string.common_unit_file) : Util.convertStorage(fileInfo.size));
		ImageView fileImage = (ImageView) view.findViewById(R.id.file_image);
		TextView unReadCount = (TextView) view.findViewById(R.id.new_add_count);
		// Hidden on every call, so the badge shows only when the count check below passes.
		unReadCount.setVisibility(View.GONE);
		int resId = 0;
		if (fileInfo.fileType == FileInfo.FOLDER_TYPE) {
			resId = getCurrentFileListType(clientInfo,fileInfo.filePath);
		}else{
			resId = FormatUtil.getResIdByFileType(fileInfo.fileName);
		}
		// A resource id of 0 skips setIcon and leaves the image view unchanged.
		if (resId != 0) {
			fileIcon.setIcon(fileInfo, fileImage, bitmapUtils, context, position,resId);
			
		}
		if (isBackup && fileInfo.fileType == FileInfo.FOLDER_TYPE) {
			if (recentUpLoadFileDao!=null) {
				
				int count = recentUpLoadFileDao.getBackupFileUnReadCount(fileInfo.filePath);
				if (count>0) {

					unReadCount.setVisibility(View.VISIBLE);
					// Large counts are capped in the text: 1200 shows "999+" and 5 shows "5"; a
					// count of zero or less leaves the badge hidden.
					if (count > 999) {
						unReadCount.setText("999+");
					}else{
						unReadCount.setText(count+"");
					}
				}
			}
		}
		
	}
	/**
	 * Returns a backup icon when path equals the client's auto-backup directory plus "/Pictures",
	 * "/Videos", "/Music" or "/Documents". For example, clientAutoBackupDir "/auto/c1" with path
	 * "/auto/c1/Videos" gives ic_video_backup. Any other path, or a null client or directory,
	 * gives folder_icon.
	 */
	private static int getCurrentFileListType(ClientInfo info,String path) {
		int mCurrentFileListTypeid = R.drawable.folder_icon;
		if (info!=null && info.clientAutoBackupDir!=null) {
			
			if ((info.clientAutoBackupDir + "/Pictures").equals(path)) {
				mCurrentFileListTypeid = R.drawable.ic_picture_backup;
			} else if ((info.clientAutoBackupDir + "/Videos").equals(path)) {
				mCurrentFileListTypeid = R.drawable.ic_video_backup;
			} else if ((info.clientAutoBackupDir + "/Music").equals(path)) {
				mCurrentFileListTypeid = R.drawable.ic_music_backup;
			} else if ((info.clientAutoBackupDir + "/Documents").equals(path)) {
				mCurrentFileListTypeid = R.drawable.ic_documents_backup;
			} 
		}else{
			mCurrentFileListTypeid = R.drawable.folder_icon;
		}
		return mCurrentFileListTypeid;
	}
	/**
	 * Keeps the context and interaction hub given to its constructor in private fields.
	 */
	public static class FileItemOnClickListener implements View.OnClickListener {

		public FileItemOnClickListener(Context context, FileViewInteractionHub fileViewInteractionHub) {
			mContext = context;
			mFileViewInteractionHub = fileViewInteractionHub;
		}
		
		@Override
		public void onClick(View v) {

		}
		private Context mContext;

		private FileViewInteractionHub mFileViewInteractionHub;
	}
}
