package com.lenovo.livestorage.util;

import android.os.Build;

public class CommonUtil {
	/** True on Android 4.4 (KitKat) and later. */
	public static boolean isVersionUpKK() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
