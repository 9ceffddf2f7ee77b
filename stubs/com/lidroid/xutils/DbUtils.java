// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores objects in "xUtils.db": one table per class (TableUtils name), one column per field whose
 * type has a ColumnConverter, and the field "id" as the auto-increment key.
 */
public class DbUtils {
	private static DbUtils sInstance;
	private final Context mContext;
	private final SQLiteDatabase mDb;
	private final Set<Class<?>> mTables = new HashSet<>();
	private boolean mAllowTransaction;

	private DbUtils(Context context) {
		mContext = context;
		mDb = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	/** One instance per application. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app)
			sInstance = new DbUtils(app);
		return sInstance;
	}

	public void configAllowTransaction(boolean allowTransaction) {
		mAllowTransaction = allowTransaction;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		List<T> list = new ArrayList<>();
		try {
			// This stub creates a missing table and then returns an empty list, whereas xUtils 2
			// DbUtils.findAll returns null when the entity's table does not exist.
			table(type);
			List<Field> fields = fields(type);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			try (Cursor cursor = mDb.rawQuery(selector.toString(), selector.getArgs())) {
				while (cursor.moveToNext()) {
					T entity = ctor.newInstance();
					for (Field f : fields) {
						int index = cursor.getColumnIndex(f.getName());
						if (index >= 0 && !cursor.isNull(index))
							f.set(entity, converter(f).getFieldValue(cursor, index));
					}
					list.add(entity);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	/** Inserts entities whose id is 0 (binding the new id), replaces the others. */
	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (mAllowTransaction)
			mDb.beginTransaction();
		try {
			for (Object entity : entities) {
				Number id = (Number) idField(entity.getClass()).get(entity);
				insert(entity, id != null && id.longValue() != 0);
			}
			if (mAllowTransaction)
				mDb.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (mAllowTransaction)
				mDb.endTransaction();
		}
	}

	/** Inserts the entity and writes the new id into its "id" field. */
	public boolean saveBindingId(Object entity) throws DbException {
		try {
			return insert(entity, false) != -1;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Deletes the entity's row (by id). */
	public void delete(Object entity) throws DbException {
		try {
			mDb.delete(table(entity.getClass()), "\"id\" = ?", new String[] { String.valueOf(idField(entity.getClass()).get(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private long insert(Object entity, boolean withId) throws Exception {
		Class<?> type = entity.getClass();
		String table = table(type);
		ContentValues values = new ContentValues();
		for (Field f : fields(type)) {
			if (!withId && f.getName().equals("id"))
				continue;
			Object value = f.get(entity);
			values.putObject(f.getName(), value == null ? null : ((ColumnConverter) converter(f)).fieldValue2ColumnValue(value));
		}
		long id = mDb.insertWithOnConflict(table, null, values,
				withId ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE);
		if (!withId && id != -1) {
			Field f = idField(type);
			f.set(entity, converter(f).getFieldValue(String.valueOf(id)));
		}
		return id;
	}

	private synchronized String table(Class<?> type) throws DbException {
		String name = TableUtils.getTableName(type);
		if (!mTables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
					+ "\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			idField(type);
			for (Field f : fields(type))
				if (!f.getName().equals("id"))
					sql.append(", \"").append(f.getName()).append("\" ").append(converter(f).getColumnDbType());
			mDb.execSQL(sql.append(")").toString());
			mTables.add(type);
		}
		return name;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()
						&& ColumnConverterFactory.getColumnConverter(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
		return list;
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field f : fields(type))
			if (f.getName().equals("id"))
				return f;
		throw new DbException(new IllegalArgumentException(type.getName() + " has no id field"));
	}

	private static ColumnConverter<?> converter(Field f) {
		return ColumnConverterFactory.getColumnConverter(f.getType());
	}
}
