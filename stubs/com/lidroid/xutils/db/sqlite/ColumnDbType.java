// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
	INTEGER, REAL, TEXT
}
