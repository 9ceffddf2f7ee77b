package com.lenovo.livestorage.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Height of the navigation bar in px: the real screen height less the usable one. */
	public static int getBottomKeyboardHeight(Activity activity) {
		DisplayMetrics real = new DisplayMetrics(), usable = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
		return Math.max(0, real.heightPixels - usable.heightPixels);
	}
}
