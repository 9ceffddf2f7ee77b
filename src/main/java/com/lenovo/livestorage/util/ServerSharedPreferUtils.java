/*
 * Stores and reads boolean flags in the private "server_pre" preferences file; commit writes at
 * once, so a following getBoolean sees the new value.
 */
package com.lenovo.livestorage.util;

import android.content.Context;

/** Per-server flags (keys start with the server UUID). */
public class ServerSharedPreferUtils {
	private static final String PREFS = "server_pre";

	public static void setBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
}
