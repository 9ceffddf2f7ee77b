package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.db.RecentFileOpenHelper.RecentUpLoadClientColums;
import com.lenovo.livestorage.db.RecentFileOpenHelper.RecentUpLoadFileColums;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.util.NetUtils;

import java.util.List;

public class RecentUpLoadFileDao {
	private static RecentUpLoadFileDao upLoadFileDao;
	private RecentFileOpenHelper helper;
	private static final String TABLE_NAME = RecentFileOpenHelper.RECENT_UPLOAD_FILE_TABLE_NAME;
	private static final String UPLOAD_CLIENT_TABLE_NAME = RecentFileOpenHelper.RECENT_UPLOAD_CLIENT_TABLE_NAME;
	private static final String TAG = RecentUpLoadFileDao.class.getSimpleName();
	private String servicrUUID;
	private List<RecentUpLoadInfo> recentUpLoadInfos;

	private RecentUpLoadFileDao(Context context) {
		helper = new RecentFileOpenHelper(context);
		servicrUUID = NetUtils.getServiceUUID();
	};

	public static RecentUpLoadFileDao getInstance(Context context) {
		if (upLoadFileDao == null) {
			upLoadFileDao = new RecentUpLoadFileDao(context);
		}
		upLoadFileDao.servicrUUID = NetUtils.getServiceUUID();
		return upLoadFileDao;
	}

	public boolean insertOrUpdate(RecentUpLoadInfo recentUpLoadInfo,
			String clientId) {
		long effectedId = -1;
		try {
			if (recentUpLoadInfo != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				if ((servicrUUID == null) || ("".equals(servicrUUID))) {
					servicrUUID = NetUtils.getServiceUUID();
				}
				ContentValues values = new ContentValues();
				values.put(RecentUpLoadFileColums.COLUM_SERVER_ID, servicrUUID);
				values.put(RecentUpLoadFileColums.COLUM_FILE_PATH,
						recentUpLoadInfo.filePath);
				values.put(RecentUpLoadFileColums.COLUM_FILE_COUNT,
						recentUpLoadInfo.fileNum);
				values.put(RecentUpLoadFileColums.COLUM_CLIENT_ID, clientId);
				effectedId = db.update(
						TABLE_NAME,
						values,
						RecentUpLoadFileColums.COLUM_FILE_PATH + " = ? AND "
								+ RecentUpLoadFileColums.COLUM_SERVER_ID
								+ " = ?", new String[] {
								recentUpLoadInfo.filePath, servicrUUID });
				if (effectedId == 0) {
					effectedId = db.insert(TABLE_NAME, null, values);
				}
			}

		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
		return (effectedId > 0);
	}

	public boolean insertOrUpdate(List<RecentUpLoadInfo> recentUpLoadInfos,
			String clientId) {
		long effectedId = -1;
		try {
			if (recentUpLoadInfos != null) {
				for (RecentUpLoadInfo recentUpLoadInfo : recentUpLoadInfos) {
					if (recentUpLoadInfo != null) {
						SQLiteDatabase db = helper.getWritableDatabase();
						if ((servicrUUID == null) || ("".equals(servicrUUID))) {
							servicrUUID = NetUtils.getServiceUUID();
						}
						ContentValues values = new ContentValues();
						values.put(RecentUpLoadFileColums.COLUM_SERVER_ID,
								servicrUUID);
						values.put(RecentUpLoadFileColums.COLUM_FILE_TYPE,
								recentUpLoadInfo.fileType);
						values.put(RecentUpLoadFileColums.COLUM_FILE_PATH,
								recentUpLoadInfo.filePath);
						values.put(RecentUpLoadFileColums.COLUM_FILE_COUNT,
								recentUpLoadInfo.fileNum);
						values.put(RecentUpLoadFileColums.COLUM_CLIENT_ID,
								clientId);
						effectedId = db.update(TABLE_NAME, values,
								RecentUpLoadFileColums.COLUM_FILE_PATH
										+ " = ? AND "
										+ RecentUpLoadFileColums.COLUM_SERVER_ID
										+ " = ?", new String[] {
										recentUpLoadInfo.filePath, servicrUUID });
						LogUtil.d("guo", "update : " + effectedId);
						if (effectedId == 0) {
							effectedId = db.insert(TABLE_NAME, null, values);
							LogUtil.d("guo", "insert : " + effectedId);
						}
					}
				}

			}

		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
		return (effectedId > 0);
	}

	public boolean updateReadCount(String uploadFilePath) {
		long effectedId = -1;
		int fileCount = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			servicrUUID = NetUtils.getServiceUUID();
			cursor = db.query(TABLE_NAME, new String[] { RecentUpLoadFileColums.COLUM_FILE_COUNT },RecentUpLoadFileColums.COLUM_SERVER_ID + " = ? AND "
                    + RecentUpLoadFileColums.COLUM_FILE_PATH
                    + " = ? ", new String[] { servicrUUID, uploadFilePath }, null, null,
                    null);
			if (cursor.moveToFirst()) {
				fileCount = cursor.getInt(0);
				ContentValues values = new ContentValues();
				values.put(RecentUpLoadFileColums.COLUM_READDE_COUNT, fileCount);
				effectedId = db.update(
						TABLE_NAME,
						values,
						RecentUpLoadFileColums.COLUM_FILE_PATH
								+ " = ? AND "
								+ RecentUpLoadFileColums.COLUM_SERVER_ID
								+ " = ?", new String[] { uploadFilePath,
								servicrUUID });
			}

		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}finally{
			if (cursor != null) {  
                cursor.close();  
            } 
		}
		return (effectedId > 0);
	}

    
    public boolean clearReadCount(String clientId){
        long effectedId = -1;
        try{
            SQLiteDatabase db = helper.getWritableDatabase();
            servicrUUID = NetUtils.getServiceUUID();
            ContentValues values = new ContentValues();
			values.put(RecentUpLoadFileColums.COLUM_READDE_COUNT, 0);
			values.put(RecentUpLoadFileColums.COLUM_FILE_COUNT, 0);
			effectedId = db.update(
					TABLE_NAME,
					values,
					RecentUpLoadFileColums.COLUM_SERVER_ID
							+ " = ? AND "
							+ RecentUpLoadFileColums.COLUM_CLIENT_ID
							+ " = ?", new String[] { servicrUUID, clientId });
			LogUtil.d("UPLOAD_TABLE", "clearReadCount : "+effectedId);
        }catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
        return (effectedId > 0);
    }
    
    public boolean clearAllReadCount(){
        long effectedId = -1;
        try{
            SQLiteDatabase db = helper.getWritableDatabase();
            servicrUUID = NetUtils.getServiceUUID();
            ContentValues values = new ContentValues();
			values.put(RecentUpLoadFileColums.COLUM_READDE_COUNT, 0);
			values.put(RecentUpLoadFileColums.COLUM_FILE_COUNT, 0);
			effectedId = db.update(
					TABLE_NAME,
					values,
					RecentUpLoadFileColums.COLUM_SERVER_ID
							+ " = ? ", new String[] { servicrUUID});
			LogUtil.d("UPLOAD_TABLE", "clearReadCount : "+effectedId);
        }catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
			return (effectedId > 0);
    }
    
	public int getAllBackupFileUnReadCount(List<RecentUpLoadInfo> recentUpLoadInfos) {
		int selectArgsLength = recentUpLoadInfos.size();
		Cursor cursor = null;
		int unreadFileCount = 0;
		StringBuffer selection = new StringBuffer();
		String[] selectionArgs = new String[selectArgsLength+1];
		if (selectArgsLength > 0) {
			selection.append(RecentUpLoadFileColums.COLUM_FILE_PATH + " IN (");
			for (int i = 0;i< recentUpLoadInfos.size(); i++) {
				RecentUpLoadInfo recentUpLoadInfo = recentUpLoadInfos.get(i);
				if (i == selectArgsLength-1) {
					selection.append("?) AND ");
				} else {
					selection.append("?,");
				}
				if (recentUpLoadInfo != null) {
					selectionArgs[i] = recentUpLoadInfo.filePath;
					LogUtil.d("glg", "recentUpLoadInfo.filePath : "
							+ recentUpLoadInfo.filePath);
				}else{
					selectionArgs[i] = "";
				}
			}
		} else {
			return unreadFileCount;
		}
		selection.append(RecentUpLoadFileColums.COLUM_SERVER_ID + " =? ");
		servicrUUID = NetUtils.getServiceUUID();
		selectionArgs[selectArgsLength] = servicrUUID;
		LogUtil.d("glg", "selection : " + selection.toString());
		for (int i = 0; i < selectionArgs.length; i++) {
			LogUtil.d("glg", "selectionArgs " + i + ":" + selectionArgs[i]);
		}
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query(
					TABLE_NAME,
					new String[] { RecentUpLoadFileColums.COLUM_FILE_COUNT,
							RecentUpLoadFileColums.COLUM_READDE_COUNT,
							RecentUpLoadFileColums.COLUM_FILE_PATH },
					selection.toString(), selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				int fileCount = cursor.getInt(0);
				int readCount = cursor.getInt(1);
				String filePath = cursor.getString(2);
				LogUtil.d("glg", "fileCount:" + fileCount);
				LogUtil.d("glg", "fileReadedCount:" + readCount);
				LogUtil.d("glg", "filePath:" + filePath);
				int unReaded = 0;
				if (readCount > fileCount) {
					ContentValues values = new ContentValues();
					values.put(RecentUpLoadFileColums.COLUM_READDE_COUNT,
							fileCount);
					db.update(
							TABLE_NAME,
							values,
							RecentUpLoadFileColums.COLUM_FILE_PATH
									+ " = ? AND "
									+ RecentUpLoadFileColums.COLUM_SERVER_ID
									+ " = ?",
							new String[] { filePath, servicrUUID });
				} else {
					unReaded = fileCount - readCount;
				}
				LogUtil.d("glg", "unreadCount:" + unReaded);
				unreadFileCount += unReaded;
			}
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogUtil.d("glg", "totalCount:" + unreadFileCount);
		return unreadFileCount;
	}
    
    public int getAllBackupFileUnReadCount(String clientId){
        int unreadFileCount = 0;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = helper.getWritableDatabase();
            servicrUUID = NetUtils.getServiceUUID();
            cursor = db.query(TABLE_NAME, new String[] { RecentUpLoadFileColums.COLUM_FILE_COUNT,RecentUpLoadFileColums.COLUM_READDE_COUNT,RecentUpLoadFileColums.COLUM_FILE_PATH},RecentUpLoadFileColums.COLUM_CLIENT_ID + " = ? AND "
                    + RecentUpLoadFileColums.COLUM_SERVER_ID
                    + " = ?", new String[] { clientId, servicrUUID }, null, null,
                    null);
			while (cursor.moveToNext()) {
				int fileCount = cursor.getInt(0);
				int readCount = cursor.getInt(1);
				String filePath = cursor.getString(2);
				LogUtil.d("glg", "fileCount:" + fileCount);
				LogUtil.d("glg", "fileReadedCount:" + readCount);
				LogUtil.d("glg", "filePath:" + filePath);
				int unReaded = 0;
				if (readCount > fileCount) {
					ContentValues values = new ContentValues();
					values.put(RecentUpLoadFileColums.COLUM_READDE_COUNT,
							fileCount);
					db.update(
							TABLE_NAME,
							values,
							RecentUpLoadFileColums.COLUM_FILE_PATH
									+ " = ? AND "
									+ RecentUpLoadFileColums.COLUM_SERVER_ID
									+ " = ?",
							new String[] { filePath, servicrUUID });
				} else {
					unReaded = fileCount - readCount;
				}
				LogUtil.d("glg", "unreadCount:" + unReaded);
				unreadFileCount += unReaded;
			}
        }catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate " + e.toString());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogUtil.d("glg", "clientId totalCount:" + unreadFileCount);
		return unreadFileCount;
    }
    
    public int getBackupFileUnReadCount(String filePath){
        int unreadFileCount = 0;
        Cursor cursor = null;
       try{
            SQLiteDatabase db = helper.getWritableDatabase();
            servicrUUID = NetUtils.getServiceUUID();
            cursor = db.query(TABLE_NAME, new String[] { RecentUpLoadFileColums.COLUM_FILE_COUNT,RecentUpLoadFileColums.COLUM_READDE_COUNT},RecentUpLoadFileColums.COLUM_SERVER_ID + " = ? AND "
					+ RecentUpLoadFileColums.COLUM_FILE_PATH + " = ?",
					new String[] { servicrUUID, filePath}, null, null, null);
			if (cursor.moveToFirst()) {
				int fileCount = cursor.getInt(0);
				int readCount = cursor.getInt(1);
				int unReaded = 0;
				if (readCount > fileCount) {
					ContentValues values = new ContentValues();
					values.put(RecentUpLoadFileColums.COLUM_READDE_COUNT,
							fileCount);
					db.update(
							TABLE_NAME,
							values,
							RecentUpLoadFileColums.COLUM_FILE_PATH
									+ " = ? AND "
									+ RecentUpLoadFileColums.COLUM_SERVER_ID
									+ " = ?",
							new String[] { filePath, servicrUUID });
				} else {
					unReaded = fileCount - readCount;
				}
				unreadFileCount = unReaded;
			}
        }catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate " + e.toString());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unreadFileCount;
    }
    
	public boolean insertOrUpdateUpLoadClient(String clientId,
			long temporaryTime) {
		long effectedId = -1;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			ContentValues values = new ContentValues();
			values.put(RecentUpLoadClientColums.COLUM_SERVER_ID, servicrUUID);
			values.put(RecentUpLoadClientColums.COLUM_CLIENT_ID, clientId);
			if (temporaryTime != -1) {
				values.put(RecentUpLoadClientColums.COLUM_TEMPORARY_TIME,
						temporaryTime);
			}
			effectedId = db.update(
					UPLOAD_CLIENT_TABLE_NAME,
					values,
					RecentUpLoadClientColums.COLUM_CLIENT_ID + " = ? AND "
							+ RecentUpLoadClientColums.COLUM_SERVER_ID
							+ " = ?", new String[] { clientId, servicrUUID });
			if (effectedId == 0) {
				effectedId = db.insert(UPLOAD_CLIENT_TABLE_NAME, null, values);
			}
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
		return (effectedId > 0);
	}

	public boolean updateUpLoadClientStartTime(String clientId) {
		long effectedId = -1;
		long temporaryTime = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			cursor = db.query(
					UPLOAD_CLIENT_TABLE_NAME,
					new String[] { RecentUpLoadClientColums.COLUM_TEMPORARY_TIME },
					RecentUpLoadClientColums.COLUM_CLIENT_ID + " = ? AND "
							+ RecentUpLoadClientColums.COLUM_SERVER_ID
							+ " = ?", new String[] { clientId, servicrUUID },
					null, null, null);
			if (cursor.moveToFirst()) {
				temporaryTime = cursor.getLong(0);
				ContentValues values = new ContentValues();
				values.put(RecentUpLoadClientColums.COLUM_START_TIME,
						temporaryTime);
				effectedId = db.update(
						UPLOAD_CLIENT_TABLE_NAME,
						values,
						RecentUpLoadClientColums.COLUM_CLIENT_ID + " = ? AND "
								+ RecentUpLoadClientColums.COLUM_SERVER_ID
								+ " = ?",
						new String[] { clientId, servicrUUID });
				LogUtil.d("CLIENT_TABLE",
						"Clientid : " + clientId + ",temporaryTime : "
								+ temporaryTime + ",effectedId:" + effectedId);
			}
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (effectedId > 0);
	}

	/**
	 * 设置某个设备的清除状态；清除时同时重置该设备的已读计数
	 */
	public boolean updateUpLoadClientClearStatus(String clientId,
			boolean isCleared) {
		long effectedId = -1;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			if (isCleared) {
				Cursor cursor = db.query(
						UPLOAD_CLIENT_TABLE_NAME,
						new String[] { RecentUpLoadClientColums.COLUM_TEMPORARY_TIME },
						RecentUpLoadClientColums.COLUM_CLIENT_ID
								+ " = ? AND "
								+ RecentUpLoadClientColums.COLUM_SERVER_ID
								+ " = ?", new String[] { clientId, servicrUUID },
						null, null, null);
				long temporaryTime = -1;
				if (cursor.moveToFirst()) {
					temporaryTime = cursor.getLong(0);
				}
				cursor.close();
				if (temporaryTime > -1) {
					ContentValues values = new ContentValues();
					values.put(RecentUpLoadClientColums.COLUM_ISCLEARED, 1);
					values.put(RecentUpLoadClientColums.COLUM_START_TIME,
							temporaryTime);
					effectedId = db.update(
							UPLOAD_CLIENT_TABLE_NAME,
							values,
							RecentUpLoadClientColums.COLUM_CLIENT_ID
									+ " = ? AND "
									+ RecentUpLoadClientColums.COLUM_SERVER_ID
									+ " = ?", new String[] { clientId,
									servicrUUID });
				}
				LogUtil.d("CLIENT_TABLE",
						"updateUpLoadClientClearStatus delete count : "
								+ effectedId);
				boolean issuccesful = clearReadCount(clientId);
				LogUtil.d("CLIENT_TABLE", "clearReadCount issuccesful : "
						+ issuccesful);
			} else {
				ContentValues values = new ContentValues();
				values.put(RecentUpLoadClientColums.COLUM_ISCLEARED, 0);
				effectedId = db.update(
						UPLOAD_CLIENT_TABLE_NAME,
						values,
						RecentUpLoadClientColums.COLUM_CLIENT_ID + " = ? AND "
								+ RecentUpLoadClientColums.COLUM_SERVER_ID
								+ " = ?", new String[] { clientId, servicrUUID });
			}
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
		return (effectedId > 0);
	}

	public boolean updateUpLoadClientsClearStatus(List<ClientInfo> clientInfos,
			boolean isCleared) {
		long effectedId = -1;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			LogUtil.d("CLIENT_TABLE", "clientInfos size  : "
					+ clientInfos.size());
			for (ClientInfo clientInfo : clientInfos) {
				if (clientInfo != null) {
					String clientId = clientInfo.id;
					if (isCleared) {
						ContentValues values = new ContentValues();
						values.put(RecentUpLoadClientColums.COLUM_SERVER_ID,
								servicrUUID);
						values.put(RecentUpLoadClientColums.COLUM_CLIENT_ID,
								clientId);
						Cursor cursor = db.query(
								UPLOAD_CLIENT_TABLE_NAME,
								new String[] { RecentUpLoadClientColums.COLUM_TEMPORARY_TIME },
								RecentUpLoadClientColums.COLUM_CLIENT_ID
										+ " = ? AND "
										+ RecentUpLoadClientColums.COLUM_SERVER_ID
										+ " = ?", new String[] { clientId,
										servicrUUID }, null, null, null);
						if (cursor.moveToFirst()) {
							long temporaryTime = cursor.getLong(0);
							ContentValues values1 = new ContentValues();
							values1.put(RecentUpLoadClientColums.COLUM_ISCLEARED, 1);
							values1.put(RecentUpLoadClientColums.COLUM_START_TIME,
									temporaryTime);
							LogUtil.d("CLIENT_TABLE",
									"updateUpLoadClientsClearStatus : clientId : "
											+ clientId + ",temporary : "
											+ temporaryTime);
							effectedId = db.update(
									UPLOAD_CLIENT_TABLE_NAME,
									values1,
									RecentUpLoadClientColums.COLUM_CLIENT_ID
											+ " = ? AND "
											+ RecentUpLoadClientColums.COLUM_SERVER_ID
											+ " = ?", new String[] { clientId,
											servicrUUID });
						}
						cursor.close();
						LogUtil.d("CLIENT_TABLE1",
								"updateUpLoadClientClearStatus delete count : "
										+ effectedId);
						boolean issuccesful = clearReadCount(clientId);
						LogUtil.d("CLIENT_TABLE1",
								"clearReadCount issuccesful : " + issuccesful);
					} else {
						ContentValues values = new ContentValues();
						values.put(RecentUpLoadClientColums.COLUM_ISCLEARED, 0);
						effectedId = db.update(
								UPLOAD_CLIENT_TABLE_NAME,
								values,
								RecentUpLoadClientColums.COLUM_CLIENT_ID
										+ " = ? AND "
										+ RecentUpLoadClientColums.COLUM_SERVER_ID
										+ " = ?", new String[] { clientId,
										servicrUUID });
					}
				}
			}
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
		return (effectedId > 0);
	}

	public boolean updateAllUpLoadClientsClearStatus() {
		long effectedId = -1;
		long temporaryTime = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			cursor = db
					.query(UPLOAD_CLIENT_TABLE_NAME,
							new String[] {
									RecentUpLoadClientColums.COLUM_TEMPORARY_TIME,RecentUpLoadClientColums.COLUM_CLIENT_ID },
							RecentUpLoadClientColums.COLUM_SERVER_ID + " = ?",
							new String[] { servicrUUID }, null, null, null);
			while (cursor.moveToNext()) {
				temporaryTime = cursor.getLong(0);
				String clientId = cursor.getString(1);
				ContentValues values = new ContentValues();
				values.put(RecentUpLoadClientColums.COLUM_ISCLEARED, 1);
				values.put(RecentUpLoadClientColums.COLUM_START_TIME,
						temporaryTime);
				LogUtil.d("CLIENT_TABLE",
						"updateUpLoadClientsClearStatus : clientId : "
								+ clientId + ",temporary : " + temporaryTime);
				effectedId = db.update(
						UPLOAD_CLIENT_TABLE_NAME,
						values,
						RecentUpLoadClientColums.COLUM_CLIENT_ID + " = ? AND "
								+ RecentUpLoadClientColums.COLUM_SERVER_ID
								+ " = ?", new String[] { clientId, servicrUUID });
			}
			cursor.close();
			LogUtil.d("CLIENT_TABLE1",
					"updateUpLoadClientClearStatus delete count : " + effectedId);
			boolean issuccesful = clearAllReadCount();
			LogUtil.d("CLIENT_TABLE1", "clearReadCount issuccesful : "
					+ issuccesful);
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "
					+ e.toString());
		}
		return (effectedId > 0);
	}

	public boolean queryClientClearStatus(String clientId) {
		long isclearedStatus = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			ContentValues values = new ContentValues();
			values.put(RecentUpLoadClientColums.COLUM_SERVER_ID,
					servicrUUID);
			values.put(RecentUpLoadClientColums.COLUM_CLIENT_ID, clientId);
			cursor = db.query(
					UPLOAD_CLIENT_TABLE_NAME,
					new String[] { RecentUpLoadClientColums.COLUM_ISCLEARED },
					RecentUpLoadClientColums.COLUM_CLIENT_ID + " = ? AND "
							+ RecentUpLoadClientColums.COLUM_SERVER_ID
							+ " = ?", new String[] { clientId, servicrUUID },
					null, null, null);
			if (cursor.moveToFirst()) {
				isclearedStatus = cursor.getInt(0);
				LogUtil.d("CLIENT_TABLE",
						"queryClientClearStatus : clientId : " + clientId
								+ ",iscleared : " + isclearedStatus);
			}
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentUpLoadFileDao queryClientClearStatus "
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (isclearedStatus == 1);
	}

	public int queryClientClearedCount() {
		Cursor cursor = null;
		int clearedCount = 0;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			cursor = db.query(UPLOAD_CLIENT_TABLE_NAME, null,
					RecentUpLoadClientColums.COLUM_ISCLEARED + " = ? AND "
							+ RecentUpLoadClientColums.COLUM_SERVER_ID +" = ?",
							new String[] { "1" ,servicrUUID}, null, null, null);
			clearedCount = cursor.getCount();
			LogUtil.d("CLIENT_TABLE", "queryClientClearedCount : " + clearedCount);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return clearedCount;
	}

	public long queryClientStartTime(String clientId) {
		Cursor cursor = null;
		long startTime = 0;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			if ((servicrUUID == null) || ("".equals(servicrUUID))) {
				servicrUUID = NetUtils.getServiceUUID();
			}
			ContentValues values = new ContentValues();
			values.put(RecentUpLoadClientColums.COLUM_SERVER_ID,servicrUUID);
			values.put(RecentUpLoadClientColums.COLUM_CLIENT_ID, clientId);
			cursor = db.query(
					UPLOAD_CLIENT_TABLE_NAME,
					new String[] { RecentUpLoadClientColums.COLUM_START_TIME },
					RecentUpLoadClientColums.COLUM_CLIENT_ID + " = ? AND "
							+ RecentUpLoadClientColums.COLUM_SERVER_ID
							+ " = ?", new String[] { clientId, servicrUUID },
					null, null, null);
			if (cursor.moveToFirst()) {
				startTime = cursor.getLong(0);
			}
			LogUtil.d("CLIENT_TABLE", "queryClientStartTime startTime : "
					+ startTime + ",clientId " + clientId);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return startTime;
	}

}
