package com.lenovo.livestorage.util;

/** Absolute paths of the phone's storage roots, set by FileLoader.getFileRoots(). */
public class Constacts {
	public static String STORAGE_ROOT_PATH_FUSELAGE;
	public static String STORAGE_ROOT_PATH_SDCARD;
}
