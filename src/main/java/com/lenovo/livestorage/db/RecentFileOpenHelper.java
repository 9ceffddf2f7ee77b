/*
 * Creates the local SQLite database holding five tables: recently visited files, recently uploaded
 * files, upload clients, per-server backup settings and upload tasks. Table names are static
 * fields on the helper and column names are static fields on nested holder classes, and both are
 * concatenated into the CREATE TABLE statements, so DAO code that uses these constants stays in
 * step with the schema. onCreate runs only when the database file does not yet exist, so editing a
 * statement here does not alter an already-created database.
 */
package com.lenovo.livestorage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentFileOpenHelper extends SQLiteOpenHelper
{

    /**
     * 数据库名称
     */
    public static String DB_NAME = "recent.db";

   
    public static String RECENT_VISIT_TABLE_NAME = "recent_visit_file";
    
    public static String RECENT_UPLOAD_FILE_TABLE_NAME = "recent_upload_file";
    
    public static String RECENT_UPLOAD_CLIENT_TABLE_NAME = "recent_upload_client";
    
    public static String BACKUP_SETTING_TABLE_NAME = "backup_setting";
    
    public static String UPLOAD_TASK_TABLE_NAME = "upload_task";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * this one is higher.
     */
    public static int VERSION = 1;

    public RecentFileOpenHelper(Context context)
    {
        // The database is not opened here; the file is created, and onCreate run, on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //创建历史记录表
        String sql = "create table " + RECENT_VISIT_TABLE_NAME + " (_id integer primary key autoincrement , "
                + RecentFileColums.COLUM_SERVICE_ID + " varchar(20)," + RecentFileColums.COLUM_FILE_URL + " varchar(20),"
                + RecentFileColums.COLUM_FILE_TYPE + " varchar(20), " + RecentFileColums.COLUM_CLIENT_ID + " varchar(20), "
                + RecentFileColums.COLUM_FILE_NAME + " varchar(20)," + RecentFileColums.COLUM_CREATE_TIME + " varchar(20), "
                + RecentFileColums.COLUM_LAST_VISIT_TIME + " varchar(20)," + RecentFileColums.COLUM_THUMBNAIL_URL + " varchar(20) ,"
                + RecentFileColums.COLUM_FILE_PATH + " varchar(20))";

        // Each table gets its own execSQL call because execSQL runs a single SQL statement.
        db.execSQL(sql);
        
        //创建历史上传文件的表
        String sql1 = "create table " + RECENT_UPLOAD_FILE_TABLE_NAME + " (_id integer primary key autoincrement , "
                + RecentUpLoadFileColums.COLUM_SERVER_ID + " varchar(20)," + RecentUpLoadFileColums.COLUM_FILE_TYPE + " varchar(20),"
                + RecentUpLoadFileColums.COLUM_FILE_PATH + " varchar(20)," + RecentUpLoadFileColums.COLUM_CLIENT_ID + " varchar(20), "
                + RecentUpLoadFileColums.COLUM_READDE_COUNT + " varchar(20), " 
                + RecentUpLoadFileColums.COLUM_FILE_COUNT + " varchar(20))";

        // readCount and fileCount are declared varchar, so with SQLite's text affinity numbers
        // written to them come back as text unless read with a numeric getter.
        db.execSQL(sql1);
        
        //上传客户端列表
        String sql2 = "create table " + RECENT_UPLOAD_CLIENT_TABLE_NAME + " (_id integer primary key autoincrement , "
                + RecentUpLoadClientColums.COLUM_SERVER_ID + " varchar(20)," + RecentUpLoadClientColums.COLUM_CLIENT_ID + " varchar(20),"
                + RecentUpLoadClientColums.COLUM_START_TIME + " varchar(20)," + RecentUpLoadClientColums.COLUM_TEMPORARY_TIME + " varchar(20), "
                + RecentUpLoadClientColums.COLUM_ISCLEARED + " varchar(20))";

        db.execSQL(sql2);
        
        //备份设置表
        String sql3 = "create table " + BACKUP_SETTING_TABLE_NAME + " (_id integer primary key autoincrement , "
                + BackupSettingColums.COLUM_SERVER_ID + " varchar(50)," + BackupSettingColums.COLUM_AUTO_BACKUP + " varchar(5),"
                + BackupSettingColums.COLUM_BACKUP_PHOTO + " varchar(5)," + BackupSettingColums.COLUM_BACKUP_MUSIC + " varchar(5), "
                + BackupSettingColums.COLUM_BACKUP_VIDEO + " varchar(5), " +BackupSettingColums.COLUM_BACKUP_DOCUMENT + " varchar(5),"
                + BackupSettingColums.COLUM_BACKUP_LASTTASKTIME + " varchar(20))";
        // The flag columns are declared varchar(5), giving them text affinity; BackupSettingDao
        // writes 1 or 0, which are stored as the text '1' or '0', and its getInt and getLong reads
        // convert them back to numbers. The last-task time holds a millisecond timestamp the same
        // way.
        db.execSQL(sql3);
        
        //上传任务表
        String sql4 = "create table " + UPLOAD_TASK_TABLE_NAME + " (_id integer primary key autoincrement , "
                + UploadTaskColums.COLUM_TASK_TYPE + " INTEGER DEFAULT 0," 
                + UploadTaskColums.COLUM_SELECTCOVER + " INTEGER DEFAULT 0)";
        // DEFAULT 0 means a row inserted without taskType or selectCover gets 0 in that column.
        db.execSQL(sql4);
    }

    /**
     * Called only when VERSION is raised above the stored version; with an empty body, raising
     * VERSION alone leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Column-name constants for the recent_visit_file table, used both in onCreate and by code
     * that reads or writes that table.
     */
    public static class RecentFileColums
    {
        public static String COLUM_SERVICE_ID = "serviceId";
        public static String COLUM_FILE_URL = "fileUrl";
        public static String COLUM_FILE_TYPE = "fileType";
        public static String COLUM_CLIENT_ID = "clientId";
        public static String COLUM_FILE_NAME = "fileName";
        public static String COLUM_CREATE_TIME = "createTime";
        public static String COLUM_LAST_VISIT_TIME = "lastVisitTime";
        public static String COLUM_THUMBNAIL_URL = "thumbnailUrl";
        public static String COLUM_FILE_PATH = "filePath";
    }
    
    /**
     * Column names for recent_upload_file; serverId and clientId also appear in other tables under
     * the same names.
     */
    public static class RecentUpLoadFileColums
    {
    	public static String COLUM_SERVER_ID = "serverId";
        public static String COLUM_FILE_TYPE = "fileType";
        public static String COLUM_FILE_PATH = "filePath";
        public static String COLUM_CLIENT_ID = "clientId";
        public static String COLUM_READDE_COUNT = "readCount";
        public static String COLUM_FILE_COUNT = "fileCount";
    }
    
    public static class RecentUpLoadClientColums
    {
    	public static String COLUM_SERVER_ID = "serverId";
        public static String COLUM_CLIENT_ID = "clientId";
        public static String COLUM_START_TIME = "startTime";
        public static String COLUM_TEMPORARY_TIME = "temporaryTime";
        public static String COLUM_ISCLEARED = "isCleared";	
    }
    
    /**
     * Column names for backup_setting, one row per server identified by serverId.
     */
    public static class BackupSettingColums
    {
    	public static String COLUM_SERVER_ID = "serverId";
        public static String COLUM_AUTO_BACKUP = "autoBackup";
        public static String COLUM_BACKUP_PHOTO = "backupPhoto";
        public static String COLUM_BACKUP_MUSIC = "backupMusic";
        public static String COLUM_BACKUP_VIDEO = "backupVideo";
        public static String COLUM_BACKUP_DOCUMENT = "backupDocument";
        /**
         * This constant maps to the column named backupOverTime, so queries must use the constant
         * rather than a literal built from the field name.
         */
        public static String COLUM_BACKUP_LASTTASKTIME = "backupOverTime";
    }
    
    public static class UploadTaskColums
    {
        public static String COLUM_TASK_TYPE = "taskType";
        public static String COLUM_SELECTCOVER= "selectCover";
    }
    
}
