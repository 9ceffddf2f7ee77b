package com.lenovo.livestorage.util;

public class FileHelper {
	/** "/a/b/c.jpg" gives "/a/b"; a path with no parent gives "/". */
	public static String getParentFilePath(String path) {
		int slash = path.lastIndexOf('/');
		return slash > 0 ? path.substring(0, slash) : "/";
	}
}
