package com.lenovo.livestorage.util;

public class FileHelper {
	/** "/a/b/c.jpg" gives "/a/b"; a path with no parent gives "/". */
	public static String getParentFilePath(String path) {
		int i = path.lastIndexOf('/');
		return i > 0 ? path.substring(0, i) : "/";
	}
}
