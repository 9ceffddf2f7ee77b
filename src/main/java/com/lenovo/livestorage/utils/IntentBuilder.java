/*
 * Opens a phone file in another app: MediaFile gives the MIME type from the path, the view intent
 * starts as a new task, and a short toast shows when no app can take it.
 */
package com.lenovo.livestorage.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;

public class IntentBuilder {
	/** Opens a phone file in an app that views its type. */
	public static void viewFile(Context context, String filePath) {
		MediaFile.MediaFileType type = MediaFile.getFileType(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A path whose type MediaFile does not know gives null, and the wildcard type then matches
		// any viewer.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type.mimeType);
		// Starting an activity from a context that is not an activity needs this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShort(context, R.string.common_cannot_open_file);
		}
	}
}
