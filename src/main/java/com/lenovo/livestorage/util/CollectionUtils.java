package com.lenovo.livestorage.util;

import java.util.Collection;

public class CollectionUtils {
	public static boolean isNullOrEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
