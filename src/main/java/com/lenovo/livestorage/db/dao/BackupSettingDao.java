/*
 * Keeps per-server backup preferences in the backup_setting table, keyed by the UUID of the server
 * currently held by the application object. Each setting operation first resolves that id through
 * getServerId and does nothing, or returns false or 0, when no server is set. A row is created
 * only by disableFirstConfigBackup (auto backup off, all four media types on, time 0);
 * isFirstConfigBackup reports whether that row exists, and the setters and saveBackupTime only
 * update existing rows, so before the insert they change nothing and the getters return false or
 * 0. Access goes through synchronized methods on one lazily created instance, and flags are stored
 * as 1 or 0.
 */
package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.server.bean.ServerInfo;

public class BackupSettingDao
{
    private final static String TAG = BackupSettingDao.class.getSimpleName();

    /**
     * Created on the first getInstance call and then shared by every caller, so all of them go
     * through the same helper.
     */
    private static BackupSettingDao backupSettingDao;

    private static final String TABLE_NAME = RecentFileOpenHelper.BACKUP_SETTING_TABLE_NAME;

    private RecentFileOpenHelper helper;

    private BackupSettingDao()
    {
        // The helper is built from the application object rather than an activity.
        helper = new RecentFileOpenHelper(LiveStorageApplication.getInstance());
    }

    public static BackupSettingDao getInstance()
    {
        if (backupSettingDao == null)
        {
            backupSettingDao = new BackupSettingDao();
        }
        return backupSettingDao;
    }

    private String getServerId()
    {
        String mServiceId = null;
        // The id is re-read on every call, so switching the application's current server changes
        // which row every method reads or writes.
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        if (serverInfo != null)
        {
            mServiceId = serverInfo.serverUUID;
        }

        return mServiceId;
    }

    /**
     * 为当前服务器设置初始值 - 不会自动备份，[x] 自动备份 [ √] 照片 [ √] 音乐 [ √] 视频 [ √] 文档，上一次任务完成时间为0
     */
    public synchronized void disableFirstConfigBackup()
    {
        String mServiceId = getServerId();
        if (mServiceId == null)
        {
            LogUtil.e(TAG, "disableFirstConfigBackup()...mServiceId = NULL");
            return;
        }
        LogUtil.d(TAG, "disableFirstConfigBackup()...mServiceId = " + mServiceId);
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID, mServiceId);
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_AUTO_BACKUP, 0);
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_PHOTO, 1);
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_MUSIC, 1);
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_VIDEO, 1);
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_DOCUMENT, 1);
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME, 0);

            // The schema puts no unique constraint on serverId, so each call adds another row; the
            // update methods then change every row with that id and the getters read the first one
            // returned. insert returns -1 on failure, which is only logged.
            long id = db.insert(TABLE_NAME, null, values);
            LogUtil.d(TAG, "disableFirstConfigBackup()...save id = " + id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 该服务器是否为首次配置备份
     */
    public synchronized boolean isFirstConfigBackup()
    {
        // A null id returns false, so with no current server nothing is treated as needing a first
        // configuration.
        String mServiceId = getServerId();
        if (mServiceId == null)
        {
            LogUtil.e(TAG, "isFirstConfigBackup()...mServiceId = NULL");
            return false;
        }
        LogUtil.d(TAG, "isFirstConfigBackup()...mServiceId = " + mServiceId);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = helper.getReadableDatabase();
            String selection = RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID + " = ? ";
            // All columns are selected only to test for a row; the method returns true when no row
            // exists for the server, i.e. the cursor has no first row.
            cursor = db.query(TABLE_NAME, null, selection, new String[]
            { mServiceId }, null, null, null);
            // 为空则说明没有此服务器的配置，故是尚未配置过的
            return !cursor.moveToNext();
        }
        finally
        {
            // The finally block runs after the return above, so the cursor and database are closed
            // whichever way the query ends.
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
    }

    /**
     * 设置是否是自动备份
     */
    public void setAutoBackup(boolean autoBackup)
    {
        // Stored as 1 for true and 0 for false by setBoolean; it updates an existing row only.
        setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_AUTO_BACKUP, autoBackup);
    }

    /**
     * 是否是自动备份
     */
    public boolean isAutoBackup()
    {
        return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_AUTO_BACKUP);
    }

    /**
     * 是否自动备份照片
     */
    public boolean isAutoBackupPicture()
    {
        return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_PHOTO);
    }

    /**
     * 设置是否自动备份照片
     */
    public void setAutoBackupPicture(boolean isAuto)
    {
        setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_PHOTO, isAuto);
    }

    /**
     * 是否自动备份音乐
     */
    public boolean isAutoBackupMusic()
    {
        return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_MUSIC);
    }

    /**
     * 设置是否自动备份音乐
     */
    public void setAutoBackupMusic(boolean isAuto)
    {
        setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_MUSIC, isAuto);
    }

    /**
     * 是否自动备份视频
     */
    public boolean isAutoBackupVideo()
    {
        return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_VIDEO);
    }

    /**
     * 设置是否自动备份视频
     */
    public void setAutoBackupVideo(boolean isAuto)
    {
        setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_VIDEO, isAuto);
    }

    /**
     * 是否自动备份文档
     */
    public boolean isAutoBackupDocument()
    {
        return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_DOCUMENT);
    }

    /**
     * 设置是否自动备份文档
     */
    public void setAutoBackupDocument(boolean isAuto)
    {
        setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_DOCUMENT, isAuto);
    }

    /**
     * 获取上一次备份完成的时间
     */
    public synchronized long getLastBackupTime()
    {
        LogUtil.d(TAG, "getLastBackupTime()...");
        long result = 0;
        String mServiceId = getServerId();
        if (mServiceId == null)
        {
            LogUtil.e(TAG, "getLastBackupTime()...mServiceId = NULL");
            return result;
        }
        LogUtil.d(TAG, "getLastBackupTime()...mServiceId = " + mServiceId);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = helper.getReadableDatabase();
            String selection = RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID + " = ? ";
            cursor = db.query(TABLE_NAME, new String[]
                    { RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME }, selection, new String[]
                    { mServiceId }, null, null, null);
            // Only the first matching row is read; with no row result stays 0, which callers get
            // the same as a never-completed backup.
            if (cursor.moveToNext())
            {
                result = cursor.getLong(cursor.getColumnIndex(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME));
                LogUtil.d(TAG, "getLastBackupTime()...result = " + result);
            }

        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        return result;
    }

    /**
     * 将当前时间保存为备份时间
     */
    public synchronized void saveBackupTime()
    {
        // Wall-clock milliseconds, taken before the server check, so a call with no current server
        // still computes the time but stores nothing.
        long currentTime = System.currentTimeMillis();
        LogUtil.d(TAG, "saveBackupTime()... currentTime = " + currentTime);
        long id = 0;
        String mServiceId = getServerId();
        if (mServiceId == null)
        {
            LogUtil.e(TAG, "saveBackupTime()...mServiceId = NULL");
            return;
        }
        LogUtil.d(TAG, "saveBackupTime()...mServiceId = " + mServiceId);
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME, currentTime);
            String selection = RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID + " = ? ";
            // update returns the number of rows changed, not a row id; it is 0 when
            // disableFirstConfigBackup has not yet inserted a row for this server.
            id = db.update(TABLE_NAME, values, selection, new String[]
            { mServiceId });
            LogUtil.d(TAG, "saveBackupTime()...save id = " + id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private synchronized void setBoolean(String column, boolean enabled)
    {
        LogUtil.d(TAG, "setBoolean()...column = " + column + " autoBackup = "+enabled);
        String mServiceId = getServerId();
        if (mServiceId == null)
        {
            LogUtil.e(TAG, "setBoolean()...mServiceId = NULL");
            return;
        }
        // Booleans are stored as integers, e.g. true is written as 1 and read back by getBoolean
        // as true.
        int value = enabled ? 1 : 0;
        LogUtil.d(TAG, "setBoolean()...mServiceId = " + mServiceId + " value = " + value);
        SQLiteDatabase db = null;
        try
        {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The column comes from the public wrappers, each passing a BackupSettingColums
            // constant, and is used as the ContentValues key.
            values.put(column, value);
            String selection = RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID + " = ? ";
            int nums = db.update(TABLE_NAME, values, selection, new String[]
            { mServiceId });
            LogUtil.d(TAG, "setBoolean()...update nums = " + nums);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }

    private synchronized boolean getBoolean(String column)
    {
        LogUtil.d(TAG, "getBoolean()...column = " + column);
        String mServiceId = getServerId();
        if (mServiceId == null)
        {
            LogUtil.e(TAG, "getBoolean()...mServiceId = NULL");
            return false;
        }
        LogUtil.d(TAG, "getBoolean()...mServiceId = " + mServiceId);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = helper.getReadableDatabase();
            String selection = RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID + " = ? ";
            cursor = db.query(TABLE_NAME, new String[]
            { column }, selection, new String[]
            { mServiceId }, null, null, null);
            // A missing row for the server yields false, the same as a stored 0.
            if (cursor.moveToNext())
            {
                // The stored text is converted by getInt, e.g. '1' becomes 1 and returns true; any
                // value above 0 counts as true.
                int isTrue = cursor.getInt(cursor.getColumnIndex(column));
                LogUtil.d(TAG, "getBoolean()...isTrue = " + isTrue);
                return isTrue > 0;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            // Any query failure is reported as false, so callers cannot tell an error from a
            // disabled setting.
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
    }

}
