// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** Converters by field type; a field whose type has none is not stored. */
public class ColumnConverterFactory {
	private static final Map<Class<?>, ColumnConverter<?>> sConverters = new ConcurrentHashMap<>();

	static {
		// Only these types get converters; xUtils also registers byte, short, char, byte[],
		// java.util.Date and java.sql.Date, which have none in this stub.
		basic(ColumnDbType.TEXT, s -> s, String.class);
		basic(ColumnDbType.INTEGER, Integer::valueOf, int.class, Integer.class);
		basic(ColumnDbType.INTEGER, Long::valueOf, long.class, Long.class);
		basic(ColumnDbType.INTEGER, s -> "1".equals(s) || "true".equals(s), boolean.class, Boolean.class);
		basic(ColumnDbType.REAL, Double::valueOf, double.class, Double.class);
		basic(ColumnDbType.REAL, Float::valueOf, float.class, Float.class);
	}

	public static ColumnConverter<?> getColumnConverter(Class<?> type) {
		return sConverters.get(type);
	}

	public static void registerColumnConverter(Class<?> type, ColumnConverter<?> converter) {
		sConverters.put(type, converter);
	}

	private static void basic(final ColumnDbType dbType, final Function<String, Object> parse, Class<?>... types) {
		ColumnConverter<Object> converter = new ColumnConverter<Object>() {
			public Object getFieldValue(Cursor cursor, int index) {
				return cursor.isNull(index) ? null : getFieldValue(cursor.getString(index));
			}

			public Object getFieldValue(String value) {
				return value == null ? null : parse.apply(value);
			}

			public Object fieldValue2ColumnValue(Object value) {
				return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
			}

			public ColumnDbType getColumnDbType() {
				return dbType;
			}
		};
		for (Class<?> t : types)
			sConverters.put(t, converter);
	}
}
