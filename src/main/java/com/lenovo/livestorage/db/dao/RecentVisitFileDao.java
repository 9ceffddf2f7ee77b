/*
 * Keeps a per-server list of recently opened files in an SQLite table. Every read, write and
 * delete is filtered by the service UUID that NetUtils reports at the moment of the call. A single
 * lazily built instance owns one RecentFileOpenHelper. Each instance method is synchronized, opens
 * its own database handle and closes it in a finally block. Rows are matched on service UUID plus
 * file URL for the insert-or-update, and on file path plus service UUID for the batch delete.
 */
package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.db.RecentFileOpenHelper.RecentFileColums;
import com.lenovo.livestorage.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentVisitFileDao {

	/**
	 * Built on the first getInstance call, which supplies the Context behind the helper; contexts
	 * passed to later calls are ignored.
	 */
	private static RecentVisitFileDao visitFileDao;

	private RecentFileOpenHelper helper;

	/**
	 * Replaced with a fresh list on each getAllRecentFile call, and that same list is what the
	 * caller receives.
	 */
	private List<RecentFileInfo> fileInfos;

	private final static String TABLE_NAME = RecentFileOpenHelper.RECENT_VISIT_TABLE_NAME;

	private final static String TAG = RecentVisitFileDao.class.getSimpleName();

	private RecentVisitFileDao(Context context) {
		helper = new RecentFileOpenHelper(context);
	}

	public static RecentVisitFileDao getInstance(Context context) {
		if (visitFileDao == null) {
			visitFileDao = new RecentVisitFileDao(context);
		}
		return visitFileDao;
	}

	/**
	 * 插入一个 最近打开的文件 到数据库 此处对数据唯一性的处理是 对提交的数据先查询 数据库中是否存在相同的 recentFileInfo 如果存在则更新该数据
	 * 否则插入该数据，因为每一条数据的关键字段为 servicrUUID fileUrl
	 */
	public synchronized boolean insertOrUpdate(final RecentFileInfo info) {
		// Starts at -1 for "nothing written". It later holds either the row count from update or
		// the new row id from insert, and either way success means it ends above zero.
		long effectedId = -1;

		if (info != null) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWritableDatabase();

				// The current service UUID scopes the row, so the same file path under another
				// server is stored as a separate record.
				String servicrUUID = NetUtils.getServiceUUID();
				ContentValues values = new ContentValues();
				String filePath = info.filePath;
				String thumbnailPath = info.thumbnailUrl;
				values.put(RecentFileColums.COLUM_SERVICE_ID, servicrUUID);
				// info.filePath goes into both the file URL column and the file path column, and
				// the URL column is what the duplicate lookup below matches on.
				values.put(RecentFileColums.COLUM_FILE_URL, filePath);
				values.put(RecentFileColums.COLUM_FILE_TYPE, info.fileType);
				values.put(RecentFileColums.COLUM_CLIENT_ID, info.clientId);
				values.put(RecentFileColums.COLUM_FILE_NAME, info.fileName);
				values.put(RecentFileColums.COLUM_CREATE_TIME, info.createTime);
				values.put(RecentFileColums.COLUM_LAST_VISIT_TIME,
						info.lastVisitTime);
				values.put(RecentFileColums.COLUM_THUMBNAIL_URL, thumbnailPath);
				values.put(RecentFileColums.COLUM_FILE_PATH, info.filePath);

				// Looks for an existing row with the same service UUID and file URL; if several
				// match, only the first one found is updated.
				cursor = db.query(TABLE_NAME, new String[] { "_id" },
						RecentFileColums.COLUM_SERVICE_ID + " = ? and "
								+ RecentFileColums.COLUM_FILE_URL + " = ? ",
						new String[] { servicrUUID, filePath }, null, null,
						null);
				if (cursor.moveToNext()) {// 存在的记录 更新
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					effectedId = db
							.update(TABLE_NAME, values, "_id = ? ",
									new String[] { id + "" });
					LogUtil.d(TAG, info.fileUrl
							+ " already exist , so update it ");
				} else {// 不存在 插入
					effectedId = db.insert(TABLE_NAME, null, values);
					LogUtil.d(TAG, info.fileUrl
							+ " is not exist , so insert it ");
				}
			} catch (SQLiteException e) {
				LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
						+ e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

		}
		// A null info, a caught SQLite failure, a failed insert (-1) or an update touching no rows
		// all give false.
		return effectedId > 0;
	}

	public synchronized List<RecentFileInfo> getAllRecentFile() {
		// A new list each call, so a caller holding an earlier result is not affected by this
		// query.
		fileInfos = new ArrayList<RecentFileInfo>();
		String servicrUUID = NetUtils.getServiceUUID();
		LogUtil.d(TAG, "servicrUUID : " + servicrUUID);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase(); 
			// Only rows for the current service UUID are read, and the DESC order on last visit
			// time puts the newest visit first.
			cursor = db.query(TABLE_NAME, null, RecentFileColums.COLUM_SERVICE_ID + " = ? ",
					new String[] { servicrUUID }, null, null,
					RecentFileColums.COLUM_LAST_VISIT_TIME + " DESC");
			while (cursor.moveToNext()) {
				int fileType = cursor
						.getInt(cursor
								.getColumnIndex(RecentFileColums.COLUM_FILE_TYPE));
				String fileName = cursor
						.getString(cursor
								.getColumnIndex(RecentFileColums.COLUM_FILE_NAME));
				String clientId = cursor.getString(cursor
						.getColumnIndex(RecentFileColums.COLUM_CLIENT_ID));
				long createTime = cursor.getLong(cursor
						.getColumnIndex(RecentFileColums.COLUM_CREATE_TIME));
				long lastVisitTime = cursor
						.getLong(cursor
								.getColumnIndex(RecentFileColums.COLUM_LAST_VISIT_TIME));
				String fileUrlPath = cursor.getString(cursor
						.getColumnIndex(RecentFileColums.COLUM_FILE_URL));
				// The returned fileUrl is whatever NetUtils.getRecentFileInfoFileUrl derives from
				// the stored URL column, while filePath and thumbnail path are returned as stored.
				String fileUrl = NetUtils.getRecentFileInfoFileUrl(fileUrlPath);
				String thumbnailPath = cursor.getString(cursor
						.getColumnIndex(RecentFileColums.COLUM_THUMBNAIL_URL));
				String filePath = cursor.getString(cursor
						.getColumnIndex(RecentFileColums.COLUM_FILE_PATH));
				fileInfos.add(new RecentFileInfo(fileType, fileName, clientId,
						createTime, lastVisitTime, fileUrl, thumbnailPath,
						filePath));
			}
		}catch(SQLiteDatabaseLockedException e) {
			LogUtil.e(TAG, " SQLiteDatabaseLockedException : " + e.toString());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return fileInfos;
	}

	
	
	/**
	 * 删除所有的记录
	 * 
	 * @return 是否删除成功
	 */
	public synchronized boolean deleteAll() {
		// Deletes only the current server's rows, not the whole table.
		String servicrUUID = NetUtils.getServiceUUID();
		int rowsdeleted = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			rowsdeleted = db.delete(TABLE_NAME, RecentFileColums.COLUM_SERVICE_ID + " = ? ",
					new String[] {servicrUUID});
		} catch (SQLiteException e) {
			// The finally block still closes the handle before this false is returned.
			return false;
		}finally {
			if (db != null) {
				db.close();
			}
		}
		
		// Having no rows for this server also gives false, since zero rows deleted counts as
		// failure.
		return rowsdeleted > 0;
	}

	
	/**
	 * 批量删除最近文件
	 */
	public synchronized int deleteRecentFiles(List<RecentFileInfo> recentFileInfos) {
		int num = 0;
		SQLiteDatabase db = null;
		StringBuffer selection = new StringBuffer();
		int count = recentFileInfos.size();
		String servicrUUID = NetUtils.getServiceUUID();
		// One slot per file path plus a last slot for the service UUID, so placeholders and
		// arguments always line up.
		String[] selectionArgs = new String[count + 1];
		// An empty list never touches the database and the method returns 0.
		if (count > 0) {
			selection.append(RecentFileColums.COLUM_FILE_PATH + " IN (");
			for (int i = 0; i < recentFileInfos.size(); i++) {
				RecentFileInfo recentFileInfo = recentFileInfos.get(i);
				// The last entry closes the IN list and adds the AND that joins the service UUID
				// test appended after the loop.
				if (i == count - 1) {
					selection.append("?) AND ");
				} else {
					selection.append("?,");
				}
				if (recentFileInfo != null) {
					selectionArgs[i] = recentFileInfo.filePath;
					LogUtil.d("glg", "recentUpLoadInfo.filePath : " + recentFileInfo.filePath);
				} else {
					// A null entry binds an empty string so its placeholder still has an argument.
					selectionArgs[i] = "";
				}
			}
			selection.append(RecentFileColums.COLUM_SERVICE_ID + " =? ");
			selectionArgs[count] = servicrUUID;
			LogUtil.d("glg", "selection : " + selection.toString());
			for (int i = 0; i < selectionArgs.length; i++) {
				LogUtil.d("glg", "selectionArgs " + i + ":" + selectionArgs[i]);
			}
			try {
				db = helper.getWritableDatabase();
				num = db.delete(TABLE_NAME, selection.toString(), selectionArgs);
			} catch (SQLiteException e) {
				LogUtil.d(TAG, "deleteRecentFiles " + e.toString());
			}finally {
				if (db != null) {
					db.close();
				}
			}
			LogUtil.d("glg", "delete visit:" + num);
		}
		// Number of rows deleted, or 0 when the list was empty or the delete threw a SQLite
		// exception.
		return num;
	}
}
