/*
 * Stores upload tasks as rows holding a task type and a select-cover value, through a
 * RecentFileOpenHelper built on the application instance. A lazily created single instance offers
 * three operations. It can create a task row and return it as a LocalTaskInfo carrying the new row
 * id, read a task back by that id, or rewrite its select-cover value. The id handed out by
 * createUploadTask is the key the other two methods look rows up by.
 */
package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.bean.LocalTaskInfo;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.db.RecentFileOpenHelper.UploadTaskColums;

public class UploadTaskDao {

    /**
     * Created on the first getInstance call; the helper always uses the application instance, so
     * callers pass no Context.
     */
    private static UploadTaskDao uploadTaskDao;

    private RecentFileOpenHelper helper;

    private final static String TABLE_NAME = RecentFileOpenHelper.UPLOAD_TASK_TABLE_NAME;

    private final static String TAG = UploadTaskDao.class.getSimpleName();

    private UploadTaskDao() {
    	helper = new RecentFileOpenHelper(LiveStorageApplication.getInstance());
    }

    public static UploadTaskDao getInstance() {
        if (uploadTaskDao == null) {
        	uploadTaskDao = new UploadTaskDao();
        }
        return uploadTaskDao;
    }

   /**
    * 创建数据库任务
    * @param status 任务类型
    */
    public LocalTaskInfo createUploadTask(int status) {
    	LogUtil.d(TAG, "createUploadTask()...begin");
        LocalTaskInfo taskInfo = null;
        long result = 0;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(UploadTaskColums.COLUM_TASK_TYPE, status);
            // Every new task starts with select cover 0, matching the value set on the returned
            // bean.
            values.put(UploadTaskColums.COLUM_SELECTCOVER, 0);
            result = database.insert(TABLE_NAME, null, values);
            LogUtil.d(TAG, "createUploadTask()...insert id = " + result);
            // SQLite insert returns -1 on failure, so only a real row id produces a LocalTaskInfo.
            if (result >= 0) {
            	taskInfo = new LocalTaskInfo();
            	taskInfo.setId(result);
            	taskInfo.setTaskType(status);
            	taskInfo.setSelectCover(0);
            	LogUtil.d(TAG, "createUploadTask()...taskInfo = " + taskInfo);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	taskInfo = null;
        }

        return taskInfo;
    }
    

    
    
    /**
     * 根据id获取任务信息
     */
    public LocalTaskInfo getLocalTaskInfoById(long id) {
    	LogUtil.d(TAG, "getLocalTaskInfoById()...begin : id = " + id);
    	LocalTaskInfo taskInfo = null;
    	SQLiteDatabase database = null;
    	Cursor cursor = null;
    	try {
    		int taskType = 0;
    		int selectCover = 0;
    		// _id is selected but never read; the returned bean takes its id from the argument.
    		String[] projection = { "_id" ,  UploadTaskColums.COLUM_TASK_TYPE,
    				UploadTaskColums.COLUM_SELECTCOVER};
    		database = helper.getReadableDatabase();
    		cursor = database.query(TABLE_NAME,
    				projection,
    				"_id = ? ",
    				new String[] { id + "" }, null,
    				null, null);
    		// Only the first matching row is used. With no match, taskInfo stays null, which is
    		// also the result after any exception.
    		if(cursor.moveToNext()) {
    			taskType = cursor.getInt(cursor.getColumnIndex(UploadTaskColums.COLUM_TASK_TYPE));
    			selectCover = cursor.getInt(cursor.getColumnIndex(UploadTaskColums.COLUM_SELECTCOVER));
        		taskInfo = new LocalTaskInfo();
        		taskInfo.setId(id);
        		taskInfo.setTaskType(taskType);
        		taskInfo.setSelectCover(selectCover);
        		LogUtil.d(TAG, "getLocalTaskInfoById()...taskInfo = " + taskInfo);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if(cursor != null) {
		        cursor.close();
		    }
	        if(database != null) {
	            database.close();
	        }
		}
		LogUtil.d(TAG, "getLocalTaskInfoById()...return + " + taskInfo);
    	return taskInfo;
    }
    
    public void updataSelectCover(LocalTaskInfo taskInfo) {
    	LogUtil.d(TAG, "updataSelectCover()...begin : taskInfo = " + taskInfo);
    	SQLiteDatabase database = null;
    	try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
            // Only the select-cover column changes and the stored task type is left as is; a null
            // taskInfo throws here and ends in the catch, so nothing is written.
            values.put(UploadTaskColums.COLUM_SELECTCOVER, taskInfo.getSelectCover());
            // The row is matched by the bean's id, so the bean should come from createUploadTask
            // or getLocalTaskInfoById; an id with no row updates 0 rows, which is only logged.
            int result = database.update(TABLE_NAME,
            		values, "_id = ? ",
            		new String[] {taskInfo.getId() + ""});
            LogUtil.d(TAG, "updataSelectCover()...update nums = " + result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
		    if(database != null) {
		        database.close();
		    }
		}
    }
}
