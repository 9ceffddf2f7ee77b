/*
 * Shows short or long toasts from a string resource or plain text, and an error dialog with a
 * single confirm button. The dialog is skipped when the activity is null or already finishing, so
 * no window is put on a screen that is closing.
 */
package com.lenovo.livestorage.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;

public class ToastUtils {
	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showShort(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, int resId) {
		show(context, resId, Toast.LENGTH_LONG);
	}

	public static void showTimeOutToast(Context context) {
		showShort(context, R.string.common_error_network_timeout);
	}

	/** Tells that the server could not do what was asked. */
	public static void showErrorDialog(Activity activity) {
		if (activity == null || activity.isFinishing())
			return;
		new LiveStorageAlertDialog.Builder(activity).setTitle(R.string.dialog_error_title)
				.setMessage(R.string.dialog_error_message).setPositiveButton(R.string.common_button_confirm, null).show();
	}
}
