/*
 * Keeps manual transfers in two lists and in the DbUtils table: loadingList holds waiting,
 * running, failed and cancelled tasks, completeList the successes, with new ones inserted at the
 * front. The add methods save a WAITING task and call dealLoadTask, which on the main thread
 * starts an xUtils upload or download for each waiting task without a handler. ManagerCallBack
 * mirrors each transfer's state and progress into its task, moves it to completeList on success,
 * then forwards to the task's own callback. A task whose handler is null counts as stopped, so
 * late callbacks for it are ignored.
 */
package com.lenovo.livestorage.load;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.util.NetUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queue of manual uploads and downloads, kept with DbUtils as LoadTaskInfo per server.
 */
public class LoadManager {
    private static final String TAG = "LoadManager";
    private Context mContext;
    private DbUtils db;
    private Handler mHandler;
    private String mServiceId;
    /**
     * True once a download was added since the last clearDownloadFlag; it suppresses the add
     * broadcast for further downloads.
     */
    private boolean downloadFlag = false;
    /**
     * CopyOnWriteArrayList lets the remove-all loops delete from the list they iterate and lets
     * callbacks change it during iteration.
     */
    private List<LoadTaskInfo> loadingList = new CopyOnWriteArrayList<LoadTaskInfo>();
    private List<LoadTaskInfo> completeList = new CopyOnWriteArrayList<LoadTaskInfo>();

    public LoadManager(Context context) {
        // Registered before any DbUtils use so HttpHandler.State columns can be read and written.
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new BackupManager.HttpHandlerStateConverter());
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        // Fixed at construction: tasks of another server are neither loaded nor shown, and new
        // tasks carry this id.
        mServiceId = NetUtils.getServiceUUID();
        db = DbUtils.create(mContext);
        try {
            List<LoadTaskInfo> all = db.findAll(Selector.from(LoadTaskInfo.class).where("serviceId", "=", mServiceId));
            if (all != null) {
                // Every state other than SUCCESS, including FAILURE and CANCELLED, goes to the
                // loading list, where startAllLoading can restart it.
                for (LoadTaskInfo task : all) {
                    (task.getState() == HttpHandler.State.SUCCESS ? completeList : loadingList).add(task);
                }
            }
        } catch (DbException e) {
            // findAll threw before any task was added, so both lists stay empty; new tasks can
            // still be added.
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public List<LoadTaskInfo> getLoadingInfoList() {
        return loadingList;
    }

    public List<LoadTaskInfo> getLoadCompleteInfoList() {
        return completeList;
    }

    public int getLoadingInfoListCount() {
        return loadingList.size();
    }

    public int getLoadCompleteInfoListCount() {
        return completeList.size();
    }

    /** true while any task waits or moves bytes */
    public boolean hasLonding() {
        for (LoadTaskInfo task : loadingList) {
            // WAITING, STARTED and LOADING count; a list of only failed or cancelled tasks returns
            // false.
            if (!isFinal(task.getState())) {
                return true;
            }
        }
        return false;
    }

    /** The next download added sends the "add" broadcast again. */
    public void clearDownloadFlag() {
        downloadFlag = false;
    }

    public void addNewDownload(String serverFilePath, String fileName, String localPath, long size,
            boolean autoResume, String thumbnailUrl, RequestCallBack<File> callback) throws DbException {
        LoadTaskInfo task = newTask(false, fileName, localPath, serverFilePath, size);
        task.setThumbnailUrl(thumbnailUrl);
        task.setCallback(callback);
        // Only the first download after clearDownloadFlag sends the add broadcast; uploads always
        // send it.
        addTask(task, !downloadFlag);
        downloadFlag = true;
    }

    /** An upload of a local file to serverPath (the target folder), registered under taskId/fileId. */
    public void addNewUpload(String localPath, String fileName, String serverPath, long size,
            String taskId, String fileId, String token) throws DbException {
        LoadTaskInfo task = newTask(true, fileName, localPath, serverPath, size);
        task.setTaskId(taskId);
        task.setFileId(fileId);
        task.setToken(token);
        addTask(task, true);
    }

    private LoadTaskInfo newTask(boolean upload, String fileName, String localPath, String serverPath, long size) {
        LoadTaskInfo task = new LoadTaskInfo();
        task.setUpload(upload);
        task.setServiceId(mServiceId);
        task.setFileName(fileName);
        task.setFilePath(localPath);
        task.setServerPath(serverPath);
        task.setFileLength(size);
        // lastModified holds the time the task was created, not the file's time.
        task.setLastModified(System.currentTimeMillis());
        task.setState(HttpHandler.State.WAITING);
        return task;
    }

    private void addTask(LoadTaskInfo task, boolean notify) throws DbException {
        // Saved before it joins the list, so the task already has its row id when callbacks save
        // it again.
        db.saveBindingId(task);
        loadingList.add(task);
        if (notify) {
            sendBroadcast("action.refrensh.transger.add");
        }
        dealLoadTask();
    }

    /** Starts every waiting task (on the main thread, where the callbacks arrive). */
    public void dealLoadTask() {
        // Calls from other threads repost themselves, so handlers are created and the list is
        // scanned only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                public void run() {
                    dealLoadTask();
                }
            });
            return;
        }
        LiveStorageApplication app = LiveStorageApplication.getInstance();
        for (LoadTaskInfo task : loadingList) {
            // A non-null handler means the task already started, so repeated calls start nothing
            // twice.
            if (task.getState() != HttpHandler.State.WAITING || task.getHandler() != null) {
                continue;
            }
            HttpUtils http = new HttpUtils();
            ManagerCallBack callBack = new ManagerCallBack(task);
            if (task.isUpload()) {
                // Uploads send the task's stored taskId, fileId and token together with the
                // application's client id, session and load token.
                task.setHandler(http.autoUpload(NetUtils.getUploadUrl(), task.getFilePath(), app.getClientId(),
                        task.getTaskId(), task.getFileId(), task.getToken(), app.getLoginedSession(), "",
                        app.getLoadToken(), callBack));
            } else {
                task.setHandler(http.download(NetUtils.getDownloadUrl(task.getServerPath()), task.getFilePath(),
                        app.getLoadToken(), callBack));
            }
        }
    }

    public void stopLoad(LoadTaskInfo task) throws DbException {
        HttpHandler<File> handler = task.getHandler();
        // The handler is cleared before cancel, so ManagerCallBack ignores any success or failure
        // that still arrives.
        task.setHandler(null);
        if (handler != null) {
            handler.cancel();
        }
        // A final state is kept; only waiting or running tasks become CANCELLED.
        if (!isFinal(task.getState())) {
            task.setState(HttpHandler.State.CANCELLED);
        }
        save(task);
    }

    public void stopAllLoading() throws DbException {
        for (LoadTaskInfo task : loadingList) {
            stopLoad(task);
        }
        sendBroadcast("action.refrensh.transger.list");
    }

    public void startAllLoading() throws DbException {
        for (LoadTaskInfo task : loadingList) {
            // Only failed or cancelled tasks go back to WAITING; dealLoadTask then starts them.
            if (task.getState() == HttpHandler.State.FAILURE || task.getState() == HttpHandler.State.CANCELLED) {
                task.setState(HttpHandler.State.WAITING);
                save(task);
            }
        }
        dealLoadTask();
    }

    public void removeLoading(LoadTaskInfo task) throws DbException {
        stopLoad(task);
        loadingList.remove(task);
        db.delete(task);
    }

    public void removeAllLoading() throws DbException {
        for (LoadTaskInfo task : loadingList) {
            removeLoading(task);
        }
    }

    public void removeLoadComplete(LoadTaskInfo task) throws DbException {
        completeList.remove(task);
        db.delete(task);
    }

    public void removeAllLoadComplete() throws DbException {
        for (LoadTaskInfo task : completeList) {
            removeLoadComplete(task);
        }
    }

    private void save(LoadTaskInfo task) throws DbException {
        List<LoadTaskInfo> list = new ArrayList<LoadTaskInfo>();
        list.add(task);
        db.saveOrUpdateAll(list);
    }

    private void sendBroadcast(String action) {
        mContext.sendBroadcast(new Intent(action));
    }

    private static boolean isFinal(HttpHandler.State state) {
        // WAITING, STARTED and LOADING are the non-final states.
        return state == HttpHandler.State.SUCCESS || state == HttpHandler.State.FAILURE
                || state == HttpHandler.State.CANCELLED;
    }

    /** Updates the task first, then forwards to the task's own callback (the list row). */
    private class ManagerCallBack extends RequestCallBack<File> {
        private LoadTaskInfo task;

        ManagerCallBack(LoadTaskInfo task) {
            this.task = task;
        }

        /** false for a task that was stopped or removed meanwhile */
        private boolean update() {
            HttpHandler<File> handler = task.getHandler();
            if (handler == null) {
                return false;
            }
            // Copies the live handler state, such as STARTED or LOADING, into the task.
            task.setState(handler.getState());
            return true;
        }

        @Override
        public void onStart() {
            if (update() && task.getCallback() != null) {
                task.getCallback().onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (!update()) {
                return;
            }
            // A total of 0 or less keeps the length given when the task was added.
            if (total > 0) {
                task.setFileLength(total);
            }
            task.setProgress(current);
            if (task.getCallback() != null) {
                task.getCallback().onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // A stopped or removed task has no handler; a late success is dropped so it does not
            // show up as complete.
            if (task.getHandler() == null) {
                return;
            }
            task.setHandler(null);
            task.setState(HttpHandler.State.SUCCESS);
            // Progress is set to the length so the row shows the whole file done.
            task.setProgress(task.getFileLength());
            task.setTaskCompleteTime(System.currentTimeMillis());
            loadingList.remove(task);
            completeList.add(0, task);
            try {
                save(task);
            } catch (DbException e) {
                LogUtil.e(TAG, e.getMessage());
            }
            sendBroadcast("action.refrensh.transger.list");
            if (!task.isUpload()) {
                // Downloads also tell the download list to reload.
                sendBroadcast("action.my.download.list");
            }
            if (task.getCallback() != null) {
                task.getCallback().onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (task.getHandler() == null) {
                return;
            }
            task.setHandler(null);
            task.setState(HttpHandler.State.FAILURE);
            try {
                save(task);
            } catch (DbException e) {
                LogUtil.e(TAG, e.getMessage());
            }
            // 5/6: the server answered with an error; 7/8: failed on the phone or the way there
            boolean server = error != null && error.getExceptionCode() >= 400;
            // Codes 400 and up count as server errors: an upload failing with 500 shows dialog 5,
            // one failing below 400 or with a null error shows 7.
            ShowDialogActivity.showAlertDialogActivity(mContext, task.isUpload() ? (server ? 5 : 7) : (server ? 6 : 8));
            sendBroadcast("action.refrensh.transger.list");
            if (task.getCallback() != null) {
                task.getCallback().onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            // Only forwards; the task's state was already set by stopLoad.
            if (task.getCallback() != null) {
                task.getCallback().onCancelled();
            }
        }
    }
}
