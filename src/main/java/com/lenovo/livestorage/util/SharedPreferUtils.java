/*
 * Persists small app settings in Android SharedPreferences. Private typed getters and setters each
 * open a preference file by name on every call; the setters write one key and save it
 * synchronously with commit. The public methods build keys from a fixed prefix plus a device or
 * server id and choose the default returned when nothing is stored. For example, a password for
 * device "d1" is stored under "ps_d1". Sort types, guide flags and scene sets use keys supplied by
 * the caller, usually the public constants declared further down.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.bean.ServerInfo;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferUtils {
	private static final String FIRST_USE = "first_use";
	private static final String FIRST_OPEN_PAGE_HOME="first_open_page_home";
	/**
	 * Prefix only: the full key is this string plus nothing, since saveLastLoginDevice uses it as
	 * is, so just one last device is kept.
	 */
	private static final String LAST_LOGIN_DEVICE = "last_login_device_";
	/**
	 * Prefix that saveLastSubmitUploadDate and getLastSubmitUploadDate extend with the current
	 * server's UUID.
	 */
	private static final String LAST_SUBMIT_UPLOAD_DATE = "upload_date_";
	private static final String PASSWORD_FOR_DEVICE = "ps_";
	/**
	 * Name of the preference file used by every overload that takes no preference argument.
	 */
	private static final String MY_PREFERENCE = "lenovo_pre";
	/**
	 * Prefix that setNextTime and getNextTime extend with a device UUID.
	 */
	public static final String PREFS_LAST_TIME = "recent_upload_device_next_time";
		
	/**
	 * A null set is replaced with an empty one. With Editor.putStringSet a null would remove the
	 * key, so this keeps the key present, and getScene then returns the stored empty set rather
	 * than its default.
	 */
	private static void setStringSet(Context context,String key,
			Set<String> value){
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putStringSet(key, value != null?value : new HashSet<String>());
		// commit writes on the calling thread and its boolean success result is ignored.
		editor.commit();		
	}
	
	private static Set<String> getStringSet(Context context,String key,
			Set<String> defValue){
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		// When the key is absent, SharedPreferences returns defValue itself, the same object;
		// getScene relies on this identity.
		return sp.getStringSet(key, defValue);
	}
	
	/**
	 * Each setter opens the file, edits a single key and commits, so every call is a separate disk
	 * write.
	 */
	private static void setString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private static String getString(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	private static void setInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private static int getInt(Context context, String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	/**
	 * value is unboxed for putBoolean, so a null Boolean would throw NullPointerException.
	 */
	private static void setBoolean(Context context, String key, Boolean value) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * The defValue is unboxed for getBoolean, so it must not be null.
	 */
	private static Boolean getBoolean(Context context, String key,
			Boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	private static void setLong(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private static long getLong(Context context, String key,
			long defValue) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}
	
	/**
	 * After removal, readers get their default again; for example getLoginPassword then returns
	 * "".
	 */
	private static void removeKey(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(MY_PREFERENCE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Overloads from here on take the preference file name from the caller. A key in that file is
	 * independent of the same key in the default file.
	 */
	private static void setString(Context context, String key, String value,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private static String getString(Context context, String key, String defValue,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	private static void setInt(Context context, String key, int value,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private static int getInt(Context context, String key, int defValue,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	private static void setBoolean(Context context, String key, Boolean value,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private static Boolean getBoolean(Context context, String key,
			Boolean defValue,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	private static void setLong(Context context, String key, long value,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private static long getLong(Context context, String key,
			long defValue,String preference) {
		SharedPreferences sp = context.getSharedPreferences(preference,
				Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}
	
	public static boolean isFirstLaunch(Context context) {
		// Defaults to true, so a fresh install reports a first launch until disableFirstLaunch
		// stores false.
		return getBoolean(context, FIRST_USE, true);
	}

	public static void disableFirstLaunch(Context context) {
		setBoolean(context, FIRST_USE, false);
	}
	public static boolean isFirstPageHome(Context context) {
		// Same pattern as isFirstLaunch: true until setFirstPageHome stores false.
		return getBoolean(context, FIRST_OPEN_PAGE_HOME,true);
	}
	public static void setFirstPageHome(Context context){
		setBoolean(context, FIRST_OPEN_PAGE_HOME,false);
	}
	
	public static void saveLastLoginDevice(Context context,String deviceUUID){
		setString(context, LAST_LOGIN_DEVICE, deviceUUID);
	}
	
	public static String getLastLoginDevice(Context context){
		// Returns "" when no device has been saved.
		return getString(context, LAST_LOGIN_DEVICE, "");
	}
	
	public static void saveLastSubmitUploadDate(Context context,String date){
		// The key includes the current server UUID, so each server keeps its own date; nothing is
		// saved when no server info is set.
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
		if(info != null){
			setString(context, LAST_SUBMIT_UPLOAD_DATE + info.serverUUID, date);
		}
	}
	
	public static String getLastSubmitUploadDate(Context context){
		// Result is "" both when there is no current server and when no date was saved for it.
		String res = "";
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
		if(info != null){
			res = getString(context, LAST_SUBMIT_UPLOAD_DATE + info.serverUUID, "");
		}
		
		return res;
	}
	
	public static void setLoginPassword(Context context, String deviceUUId,
			String password) {
		// One key per device UUID, so passwords for different devices do not overwrite each other.
		setString(context, PASSWORD_FOR_DEVICE + deviceUUId, password);
	}
	
	public static void removeLoginPassword(Context context,String deviceUUId){
		removeKey(context, PASSWORD_FOR_DEVICE + deviceUUId);
	}

	public static String getLoginPassword(Context context, String deviceUUId) {
		return getString(context, PASSWORD_FOR_DEVICE + deviceUUId, "");
	}
	
	public static void setNextTime(Context context, String deviceUUId,
			long next) {
		setLong(context, PREFS_LAST_TIME + deviceUUId, next);
	}

	public static Long getNextTime(Context context, String deviceUUId) {
		// Returns 0 when nothing is stored for the device; the primitive is boxed to Long.
		return getLong(context, PREFS_LAST_TIME + deviceUUId, 0L);
	}
	
	public static boolean isFirstGuideCling(Context context, String pageKey) {
		// pageKey is used directly as the preference key, for example
		// PREFS_GUIDE_FIRST_HOME_BACKUP; it reads true until setGuideCling stores false for it.
		return getBoolean(context, pageKey, true);
	}
	
	 /**
	 * 记录cling首页引导状态
	 */
	public static void setGuideCling(Context context, String pageKey, boolean first) {
		setBoolean(context, pageKey, first);
	}
	
	/**
	 * 记录排序方式
	 */
	public static final String PREFS_FILTER_SCENE = "prefs_filter_scene";
	/**
	 * These keys are passed to setSortType and getSortType; the meaning of the stored int is
	 * defined by the callers.
	 */
	public static final String PREFS_SORT_ALLFILE = "prefs_sort_allfile";  
	public static final String PREFS_SORT_PICTURE = "prefs_sort_picture";  
	public static final String PREFS_SORT_VIDEO = "prefs_sort_video";
	public static final String PREFS_SORT_MUSIC = "prefs_sort_music";
	public static final String PREFS_SORT_DOC = "prefs_sort_doc";
	
	/**
	 * 记录cling各tab首页引导状态
	 */
	//backuptab
	public static final String PREFS_GUIDE_FIRST_HOME_BACKUP = "prefs_guide_first_home_backup";
	//content shows in allfiletab,picturetab...
	public static final String PREFS_GUIDE_FIRST_HOME_CONTENT = "prefs_guide_first_home_content";
	//in menutab
	public static final String PREFS_GUIDE_FIRST_MENU_SCROLLRIGHT = "prefs_guide_first_menu_scrollright";
	//left scroll in backup and content
	public static final String PREFS_GUIDE_FIRST_HOME_SCROLLLEFT = "prefs_guide_first_home_scrollleft";
	
	public static void setSortType(Context context, String key, int value) {
		LogUtil.d("SortType", "setSortType -- key=" + key + " ; value=" + value);
		setInt(context, key, value);
	}
	
	public static int getSortType(Context context, String key, int defValue) {
		// defValue is returned when the key has never been set.
		int res = getInt(context, key, defValue);
		LogUtil.d("SortType", "getSortType -- key=" + key + " defaultType=" + defValue + " ; result=" + res);
		return res;
	}
	
	public static Set<String> getScene(Context context, String sharedKey,
			Set<String> defaultValue) {
		Set<String> result = getStringSet(context, sharedKey, defaultValue);
		// Identity, not equality: an absent key yields the defaultValue object and logs "empty",
		// while a stored set, even an empty one, is a different object. With a null default and an
		// absent key, result is null and the loop is skipped.
		if (result != defaultValue) {
			String title = "getScene  ---- ";
			for (String temp : result) {
				title += temp + ",";
			}
			LogUtil.d("Scene", title);
		} else {
			LogUtil.d("Scene", "getScene is empty");
		}
		return result;
	}

	public static void setScene(Context context, String key, Set<String> values) {
		// Null and empty sets are both logged as empty; setStringSet then stores an empty set for
		// either.
		if (values != null && !values.isEmpty()) {
			String title = "setScene  ---- ";
			for (String temp : values) {
				title += temp + ",";
			}
			LogUtil.d("Scene", title);
		} else {
			LogUtil.d("Scene", "setScene is empty");
		}
		setStringSet(context, key, values);
	}

}
