/*
 * Small helpers for setting view text, reading free phone storage, joining and testing paths,
 * formatting dates and printing sizes. The path helpers work on plain strings and never touch the
 * file system.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

public class Util {
	public static class SDCardInfo {
		public long free;
	}

	/**
	 * Returns false instead of throwing when the view has no child with that id.
	 */
	public static boolean setText(View view, int id, String text) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView == null)
			return false;
		textView.setText(text);
		return true;
	}

	/** Free space of the phone's external storage, or null when it is not mounted. */
	public static SDCardInfo getSDCardInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		try {
			StatFs sf = new StatFs(getSdDirectory());
			SDCardInfo info = new SDCardInfo();
			// Bytes free to the app are the available blocks times the block size.
			info.free = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
			return info;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String makePath(String path1, String path2) {
		return path1.endsWith(File.separator) ? path1 + path2 : path1 + File.separator + path2;
	}

	/** True when path is folder or lies below it. */
	public static boolean containsPath(String folder, String path) {
		// The separator check stops a sibling such as "/a/bc" from matching the folder "/a/b".
		return path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/");
	}

	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String formatDateString(Context context, long time) {
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE
				| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
	}

	/** "512 B", "1.2 KB", "3.4 MB", "1.0 GB". */
	public static String convertStorage(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Example: 1536 becomes 1.5 after one division, giving "1.5 KB"; 1023 stays "1023 B".
		// Values past TB stay in TB.
		return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
