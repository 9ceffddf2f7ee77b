// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.table.TableUtils;

/** A query of one entity class; toString gives its SQL, getArgs its values. */
public class Selector {
	private final Class<?> mEntityType;
	private String mWhere = "";
	private String[] mArgs;

	private Selector(Class<?> entityType) {
		mEntityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** A null value matches IS NULL (IS NOT NULL for any other op). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Selector where(String columnName, String op, Object value) {
		if (value == null) {
			mWhere = " WHERE \"" + columnName + "\" IS " + ("=".equals(op) ? "" : "NOT ") + "NULL";
			mArgs = null;
		} else {
			ColumnConverter converter = ColumnConverterFactory.getColumnConverter(value.getClass());
			mWhere = " WHERE \"" + columnName + "\" " + op + " ?";
			mArgs = new String[] { String.valueOf(converter == null ? value : converter.fieldValue2ColumnValue(value)) };
		}
		return this;
	}

	public Class<?> getEntityType() {
		return mEntityType;
	}

	public String[] getArgs() {
		return mArgs;
	}

	@Override
	public String toString() {
		return "SELECT * FROM \"" + TableUtils.getTableName(mEntityType) + "\"" + mWhere;
	}
}
