// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.db.table;

public class TableUtils {
	public static String getTableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}
}
