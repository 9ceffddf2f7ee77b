/*
 * Runs the backup of the phone's selected media and document files to the server as a state
 * machine held in BACKUP_MODE, and keeps one BackupTaskInfo row per file through xUtils DbUtils. A
 * run goes backupAllSelectTypeFile, then a disk-space request, createTaskId, batched file-list
 * requests, addUploadTask and resumeAllLoad, and then uploads one file at a time. Each
 * ManagerCallBack completion calls checkSuccess, which starts the next unfinished file or ends the
 * run through removeAllLoading. Progress is kept in totalSize and currentSize and pushed to the
 * single BackupStateCallBack, and setCallBack replays the current mode to a newly attached
 * listener. Most run ends call doAutoBackup, so a file change recorded by doFileModify during a
 * run starts a new automatic run afterwards; the work runs on background threads and network
 * callbacks that share these fields, and onDestroy makes later callbacks do nothing.
 */
package com.lenovo.livestorage.load;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.BackupTaskInfo;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.request.AddUploadFileListRequest;
import com.lenovo.livestorage.server.request.CreateBackupTaskRequest;
import com.lenovo.livestorage.server.request.GetServerDiskFreeSpaceRequest;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.NetUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传Manager
 */
public class BackupManager {

    /**
     * Run states kept in BACKUP_MODE: NOTASK is idle and lets a new run start, STARTED covers
     * scanning and server setup until the first progress report, LOADING is set by upload progress
     * and by checkSuccess at the end, CANCELLED follows a pause from stopAllLoading, and BUSY
     * covers a pause or removal that is in progress.
     */
    public static final int BACKUP_MODE_NOTASK = 0;
    public static final int BACKUP_MODE_STARTED = 1;
    public static final int BACKUP_MODE_LOADING = 2;
    public static final int BACKUP_MODE_CANCELLED = 3;
    public static final int BACKUP_MODE_BUSY = 4;
    /**
     * Written from the caller's thread, worker threads and network callbacks alike; the checks on
     * it decide whether a run is refused or allowed, e.g. only NOTASK lets backupAllSelectTypeFile
     * start and only LOADING lets stopAllLoading pause.
     */
    private int BACKUP_MODE = BACKUP_MODE_NOTASK;
    /**
     * 0 before any run, 1 for an automatic run (also set when the constructor resumes stored
     * tasks), 2 for a manual one; checkSuccess shows the success dialog only when it is not 1.
     */
    private int isAutoBackup = 0;
    /**
     * Passed to configAutoBackupRequestThreadPoolSize for the HttpUtils of each upload; the resume
     * loops also start uploads one at a time.
     */
    private int maxLoadThread = 1;
    /**
     * Sum of the sizes of newly found files only, compared with the server's free space in the
     * disk-space reply; files re-queued through hasBackup are not part of it.
     */
    private long selectFileTotalSize = 0;
    /**
     * totalSize is the byte total of the current run's tasks and currentSize the bytes counted as
     * done; files in SUCCESS or FAILURE count in full and the others by their stored progress.
     */
    private long totalSize = 0;
    private long currentSize = 0;
    /**
     * True only while removeAllLoading runs, so setCallBack can report BUSY as a removal with
     * onCanceling(false) rather than as a pause.
     */
    private boolean isRemoveing = false;
    /**
     * Set by the first doFileModify and cleared when a run starts, so many file events collapse
     * into one pending automatic run.
     */
    private boolean hasNeedBackup = false;
    /**
     * Set while a pause or removal is cancelling uploads; resumeLoad returns at once while it is
     * true, so an upload that completes meanwhile cannot start the next file.
     */
    private boolean beginCancel = false;
    /**
     * Server-side root for backups, read from ClientInfo at each run; getAllSelectedFileInfos
     * appends the per-type folders to it.
     */
    private String autoBackupDir = "";
    private Context mContext;
    private DbUtils db;
    private BackupStateCallBack stateCallBack;
    /**
     * Files found by the last scan that are not yet known tasks; createTaskId slices it into
     * request batches.
     */
    private List<SelectUploadFileInfo> selectUploadFileInfos;
    /**
     * Every stored task for the current server, loaded in the constructor and grown by
     * addUploadTask; hasBackup searches it to skip files already uploaded or queued.
     */
    private List<BackupTaskInfo> allLoadInfoList = new ArrayList<BackupTaskInfo>();
    /**
     * Tasks of the current run, the same objects as in allLoadInfoList; they carry lastBackupTask
     * 1, so the constructor reloads exactly this set after a restart.
     */
    private List<BackupTaskInfo> currentLoadInfoList = new ArrayList<BackupTaskInfo>();
    private RecursiveFileObserver observer;
    private boolean isBad = false; // 销毁时不接受网络回调
    private static final int requestFileCount = 30; // 一批请求30个文件
    /**
     * Socket timeout of each upload in milliseconds: 180000 ms is three minutes.
     */
    private static final int TIMEOUT = 180000;
    /**
     * Local paths of the files that ended in SUCCESS in the last removed run, filled by
     * removeAllLoading and consumed by delectFiles; a new run clears it.
     */
    private List<String> needDelectPaths = new ArrayList<String>();
    /**
     * Set once from the batch count before any batch is sent and decremented by each reply, so the
     * reply that brings it to 0 decides how the run goes on.
     */
    private int requestCount = 0; // 尚未返回的文件列表请求数

    /**
     * Restores the state for the server in use: the converter is registered before the first query
     * so the stored state column reads back as HttpHandler.State, and only rows whose serviceId
     * equals the current server UUID are loaded. Rows with lastBackupTask 1 form the current run
     * and the sizes are rebuilt from them; e.g. a SUCCESS file of 100 bytes plus a WAITING file of
     * 50 bytes with progress 20 gives totalSize 150 and currentSize 120. A stored run is resumed
     * as automatic, otherwise an automatic run starts if the setting is on.
     */
    public BackupManager(Context context) {
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new HttpHandlerStateConverter());
        mContext = context;
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        String mServiceId = null;
        if (serverInfo != null) {
            mServiceId = serverInfo.serverUUID;
        }
        LogUtil.d("BackupManager", "mServiceId = " + mServiceId + "tableName = " + TableUtils.getTableName(BackupTaskInfo.class));
        db = DbUtils.create(mContext);
        db.configAllowTransaction(true);
        try {
            // If the query throws, currentLoadInfoList keeps its empty field value, so the
            // auto-backup branch below is the one taken.
            allLoadInfoList = db.findAll(Selector.from(BackupTaskInfo.class).where("serviceId", "=", mServiceId));
            currentLoadInfoList = new ArrayList<BackupTaskInfo>();
            // The code allows findAll to give null; an empty list keeps the loops and size checks
            // below working.
            if (allLoadInfoList == null) {
                allLoadInfoList = new ArrayList<BackupTaskInfo>();
            }
            totalSize = 0;
            currentSize = 0;
            for (BackupTaskInfo backupInfo : allLoadInfoList) {
                if (backupInfo.getLastBackupTask() == 1) {
                    currentLoadInfoList.add(backupInfo);
                    totalSize += backupInfo.getFileLength();
                    if (backupInfo.getState() == HttpHandler.State.FAILURE || backupInfo.getState() == HttpHandler.State.SUCCESS) {
                        currentSize += backupInfo.getFileLength();
                    } else {
                        currentSize += backupInfo.getProgress();
                    }
                }
            }
            LogUtil.d("BackupManager", "totalSize = " + totalSize + " <> currentSize = " + currentSize);
        } catch (DbException e) {
            LogUtil.e("BackupManager", e.getMessage());
        }
        // A stored unfinished run takes priority over a new scan, and it is marked automatic so
        // its end shows no success dialog.
        if (currentLoadInfoList.size() != 0) {
            LogUtil.d("BackupManager", "BackupManager...初始化，currentLoadInfoList不为空！！！");
            isAutoBackup = 1;
            resumeAllLoad();
        } else {
            if (BackupSettingDao.getInstance().isAutoBackup()) {
                LogUtil.d("BackupManager", "BackupManager...初始化，currentLoadInfoList为空！自动备份");
                backupAllSelectTypeFile(true);
            }
        }

        // The observer watches the last entry of getFileRoots and is started here only when
        // automatic backup is on; registLinstener and unRegistLinstener switch it later.
        List<FileRootInfo> fileRoots = FileLoader.instance(context).getFileRoots();
        if (fileRoots.size() > 0) {
            String dir = fileRoots.get(fileRoots.size() - 1).getFile().getAbsolutePath();
            observer = RecursiveFileObserver.getInstance(dir);
            if (BackupSettingDao.getInstance().isAutoBackup()) {
                registLinstener();
            }
        }
    }

    /**
     * 注册Linstener进行监听
     */
    public void registLinstener() {
        // startWatching runs on its own thread so the calling thread does not wait on it.
        new Thread(new Runnable() {
            public void run() {
                if (observer != null) {
                    observer.startWatching();
                }
            }
        }).start();
    }

    /**
     * 反注册Linstener
     */
    public void unRegistLinstener() {
        if (observer != null) {
            observer.stopWatching();
        }
    }

    /**
     * 文件发生修改
     */
    public synchronized void doFileModify() {
        // Synchronized with backupAllSelectTypeFile, so the flag cannot be set between that
        // method's mode check and its reset of the flag. While a run is active doAutoBackup does
        // nothing here and the flag stays set until the run ends and calls doAutoBackup again.
        if (hasNeedBackup) {
            LogUtil.d("BackupManager", "doFileModify()...已记录，不再处理");
        } else {
            hasNeedBackup = true;
            LogUtil.d("BackupManager", "doFileModify()... isAutoBackup = " + BackupSettingDao.getInstance().isAutoBackup() + " BACKUP_MODE = " + BACKUP_MODE);
            // 直接执行备份，BACKUP_MODE保证不会重复启动
            doAutoBackup();
        }
    }

    /**
     * 自动备份操作（备份完成时调用）
     */
    public void doAutoBackup() {
        // After onDestroy no new run is started from any path that comes through here.
        if (isBad) {
            return;
        }
        LogUtil.d("BackupManager", "doAutoBackup()... isAutoBackup = " + BackupSettingDao.getInstance().isAutoBackup() + " hasNeedBackup = " + hasNeedBackup + " BACKUP_MODE = " + BACKUP_MODE);
        // All three conditions are needed: the setting on, a change recorded by doFileModify, and
        // no run active; the run's end paths call here again, so a change seen mid-run is picked
        // up then.
        if (BackupSettingDao.getInstance().isAutoBackup() && hasNeedBackup && BACKUP_MODE == BACKUP_MODE_NOTASK) {
            LogUtil.d("BackupManager", "doAutoBackup()...备份完成！开启自动备份");
            backupAllSelectTypeFile(true);
        }
    }

    /**
     * 设置回调
     */
    public void setCallBack(BackupStateCallBack stateCallBack) {
        LogUtil.d("BackupManager", "setCallBack()... stateCallBack = " + stateCallBack);
        this.stateCallBack = stateCallBack;
        if (this.stateCallBack == null) {
            return;
        }

        // A new listener gets the current state at once: NOTASK is reported as onSuccess, LOADING
        // with the current byte counts, and BUSY as onCanceling(true) for a pause or
        // onCanceling(false) for a removal.
        switch (BACKUP_MODE) {
            case BACKUP_MODE_NOTASK:
                this.stateCallBack.onSuccess();
                break;
            case BACKUP_MODE_STARTED:
                this.stateCallBack.onStart();
                break;
            case BACKUP_MODE_LOADING:
                this.stateCallBack.onLoading(totalSize, currentSize);
                break;
            case BACKUP_MODE_CANCELLED:
                this.stateCallBack.onCancelled();
                break;
            case BACKUP_MODE_BUSY:
                this.stateCallBack.onCanceling(!isRemoveing);
                break;

        }
    }

    /**
     * 销毁时调用
     */
    public void onDestroy() {
        // The flag is never cleared, so the instance is not reusable after this; network
        // callbacks, resumes and new runs all check it.
        isBad = true;
    }

    /**
     * 返回当前BACKUP_MODE
     */
    public int getBackupMode() {
        return BACKUP_MODE;
    }

    /**
     * 返回isRemoveing
     */
    public boolean isRemoveing() {
        return isRemoveing;
    }

    /**
     * 返回总大小
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 返回已备份大小
     */
    public long getCurrentSize() {
        return currentSize;
    }

    /**
     * 点击备份感兴趣类型的所有文件
     *
     * @param isAuto 是否自动备份
     */
    public synchronized void backupAllSelectTypeFile(final boolean isAuto) {
        // A new run is accepted only from NOTASK. isAutoBackup becomes 1 for automatic runs and 2
        // for manual ones, and only 1 suppresses the success dialog. The run counts as STARTED
        // from here, so a call during its file scan is refused, and a change from then on stays
        // pending for the end of the run.
        if (BACKUP_MODE == BACKUP_MODE_NOTASK) {
            if (isAuto) {
                isAutoBackup = 1;
            } else {
                isAutoBackup = 2;
            }
            hasNeedBackup = false;
            BACKUP_MODE = BACKUP_MODE_STARTED;
        } else {
            return;
        }

        // The rest runs off the caller's thread because it scans the media lists, writes the
        // database and waits on the server.
        new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtil.i("BackupManager", "test backupAllSelectTypeFile.start()");
                totalSize = 0;
                currentSize = 0;
                needDelectPaths.clear();
                // Ends whatever the previous run left: live uploads are cancelled, tasks lose
                // lastBackupTask and the current list is emptied, so the scan below rebuilds the
                // run from scratch.
                removeAllLoadingTask(true);

                ClientInfo clientInfo = LiveStorageApplication.getInstance().getClientInfo();
                // With no ClientInfo, autoBackupDir keeps its previous value, empty before the
                // first run, and the remote paths are built from that.
                if (clientInfo == null) {
                    LogUtil.e("BackupManager", "getServerDiskFreeSpaceSize clientInfo = null");
                } else {
                    LogUtil.i("BackupManager", "getServerDiskFreeSpaceSize clientInfo = " + clientInfo);
                    autoBackupDir = clientInfo.clientAutoBackupDir;
                }

                // The scan also refills currentLoadInfoList through hasBackup with files already
                // known, so afterwards new files sit in selectUploadFileInfos and re-queued ones
                // in the current list.
                selectUploadFileInfos = getAllSelectedFileInfos();
                try {
                    // Persists the lastBackupTask and state changes hasBackup made, so a restart
                    // resumes the re-queued files too.
                    List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
                    db.saveOrUpdateAll(infos);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (selectUploadFileInfos != null && selectUploadFileInfos.size() > 0) {
                    BACKUP_MODE = BACKUP_MODE_STARTED;
                    if (stateCallBack != null) {
                        stateCallBack.onStart();
                    }
                    selectFileTotalSize = 0;
                    // Only new files are summed, e.g. three new files of 10, 20 and 30 MB give
                    // selectFileTotalSize 60 MB for the space check.
                    for (int i = 0; i < selectUploadFileInfos.size(); i++) {
                        selectFileTotalSize = selectFileTotalSize + selectUploadFileInfos.get(i).fileInfo.size;
                    }
                    LogUtil.i("BackupManager", "uploadFileInfos is not empty! totalSize = " + totalSize);
                    if (isBad) {
                        // 已销毁
                        return;
                    }
                    // Asks the server for free space under autoBackupDir; only a reply with
                    // repResult 0 and enough room goes on to createTaskId, and every other outcome
                    // cancels the run's tasks and returns to NOTASK.
                    GetServerDiskFreeSpaceRequest request = new GetServerDiskFreeSpaceRequest(new GetServerDiskFreeSpaceRequest.GetServerDiskFreeSpaceRequestListener() {

                        @Override
                        public void onRequestError(RequestBase request) {
                            if (!isBad) {
                                LogUtil.e("BackupManager", "get ServerDiskFreeSpace RequestError : errorCode = " + request.errorCode + "//" + request.errorString);
                                removeAllLoadingTask(true);
                                BACKUP_MODE = BACKUP_MODE_NOTASK;
                                if (stateCallBack != null) {
                                    stateCallBack.onFailure(request.errorString);
                                }
                                doAutoBackup();
                            }
                        }

                        @Override
                        public void getServerDiskFreeSpaceSuccess(GetServerDiskFreeSpaceRequest request) {
                            if (!isBad) {
                                switch (request.repResult) {
                                    case 0:
                                        LogUtil.i("BackupManager", "SelectUploadActivity.getServerDiskFreeSpace = " + request.repDiskFreeSpace);
                                        LogUtil.i("BackupManager", "SelectUploadActivity.selectFilesTotalSize = " + selectFileTotalSize);
                                        // At least 100 MiB (104857600 bytes) must remain after the
                                        // upload: 500 MiB free and 450 MiB selected leaves 50 MiB,
                                        // so the run fails and alert dialog 3 is shown; this
                                        // branch does not call doAutoBackup.
                                        if (request.repDiskFreeSpace - selectFileTotalSize <= 1024 * 1024 * 100) {
                                            LogUtil.e("BackupManager", "SelectUploadActivity 剩余空间不足");
                                            removeAllLoadingTask(true);
                                            BACKUP_MODE = BACKUP_MODE_NOTASK;
                                            if (stateCallBack != null) {
                                                stateCallBack.onFailure("");
                                            }
                                            ShowDialogActivity.showAlertDialogActivity(mContext, 3);

                                        } else {
                                            createTaskId();
                                        }
                                        break;
                                    default:
                                        LogUtil.e("BackupManager", "get ServerDiskFreeSpace request = " + request.repResult);
                                        // 释放所有资源信息
                                        removeAllLoadingTask(true);
                                        BACKUP_MODE = BACKUP_MODE_NOTASK;
                                        if (stateCallBack != null) {
                                            stateCallBack.onFailure(request.errorString);
                                        }
                                        doAutoBackup();
                                        break;
                                }

                            }
                        }
                    });
                    LogUtil.i("BackupManager", "getServerDiskFreeSpaceSize dir is " + autoBackupDir);
                    request.reqPath = autoBackupDir;
                    LiveStorageApplication.getInstance().sendRequest(request);
                } else {
                    // No new files: if nothing was re-queued either, the run ends at once as a
                    // success; otherwise the re-queued files go through resumeAllLoad, which also
                    // ends the run when all of them are already SUCCESS or FAILURE.
                    if (currentLoadInfoList == null || currentLoadInfoList.size() == 0) {
                        BACKUP_MODE = BACKUP_MODE_NOTASK;
                        if (stateCallBack != null) {
                            stateCallBack.onSuccess();
                        }
                        LogUtil.e("BackupManager", "no need to backup");
                        doAutoBackup();
                    } else {
                        BACKUP_MODE = BACKUP_MODE_STARTED;
                        if (stateCallBack != null) {
                            stateCallBack.onStart();
                        }
                        LogUtil.i("BackupManager", "uploadFileInfos is empty but currentLoadInfoList not empty!");
                        resumeAllLoad();
                    }
                }

            }
        }, "backupAllSelectTypeFile").start();
    }

    /**
     * 移除所有正在上传的任务
     *
     * @param isClear 是否清空currentLoadInfoList
     */
    private void removeAllLoadingTask(boolean isClear) {
        // Cancels the current run's tasks and keeps them out of the next restart: each gets
        // lastBackupTask 0, a live upload is cancelled through its handler (its callback then
        // copies the handler state), and a task with no live handler that is not yet final is
        // marked CANCELLED. The sizes are zeroed and allLoadInfoList, which holds the same task
        // objects, is saved so the flags persist. With isClear false the list is kept so the
        // caller can read the states.
        List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
        LogUtil.i("BackupManager", "removeAllLoadingTask begin infos.size() = " + infos.size());
        // Iterates a copy, so changes to currentLoadInfoList during the loop do not affect it.
        for (int i = infos.size() - 1; i >= 0; i--) {
            LogUtil.i("BackupManager", "i = " + i);
            BackupTaskInfo backupTaskInfo = infos.get(i);
            backupTaskInfo.setLastBackupTask(0);
            HttpHandler<File> handler = backupTaskInfo.getHandler();
            if (handler != null && !isFinal(handler.getState())) {
                LogUtil.d("BackupManager", "removeAllLoadingTask" + infos.get(i).getFileName() + " begin to cancel()...");
                handler.cancel();
            } else {
                HttpHandler.State state = backupTaskInfo.getState();
                LogUtil.d("BackupManager", "removeAllLoadingTask" + infos.get(i).getFileName() + " state = " + state);
                if ((state != HttpHandler.State.SUCCESS && state != HttpHandler.State.FAILURE)
                        && (state != HttpHandler.State.CANCELLED)) {
                    backupTaskInfo.setState(HttpHandler.State.CANCELLED);
                    LogUtil.d("BackupManager", "removeAllLoadingTask" + infos.get(i).getFileName() + " setState(HttpHandler.State.CANCELLED)");
                }
            }
        }
        LogUtil.i("BackupManager", "removeAllLoadingTask end");
        totalSize = 0;
        currentSize = 0;
        //状态保存
        if (isClear) {
            currentLoadInfoList.clear();
        }
        infos.clear();
        try {
            db.saveOrUpdateAll(new ArrayList<BackupTaskInfo>(allLoadInfoList));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有感兴趣类型的文件
     */
    private List<SelectUploadFileInfo> getAllSelectedFileInfos() {
        // Builds upload entries for each enabled type (pictures, music, videos, documents) from
        // FileLoader's lists; a path is used only if it exists and is a regular file, and its
        // remote path is autoBackupDir plus the type folder plus the file name, e.g. a.jpg goes to
        // the Pictures folder under the backup root. Files that hasBackup recognises are not
        // returned but re-queued into the current run. Music entries also carry duration, album
        // and artist, and videos their duration.
        List<SelectUploadFileInfo> fileInfos = new ArrayList<SelectUploadFileInfo>();
        String backupDir;
        if (BackupSettingDao.getInstance().isAutoBackupPicture()) {
            List<ImageInfo> imageInfos = FileLoader.instance(mContext).getPhotoInfos();
            if (imageInfos != null && imageInfos.size() != 0) {
                backupDir = autoBackupDir + "/Pictures/";
                for (ImageInfo imageInfo : imageInfos) {
                    File file = new File(imageInfo.getFilePath());
                    if (file.exists() && file.isFile()) {
                        // Recognition uses name, length and modification time, so a file whose
                        // size or time changed is treated as new and uploaded again.
                        if (!hasBackup(file.getName(), file.length(), file.lastModified())) {
                            FileInfo fileInfo = new FileInfo(FileInfo.PICTRUE_TYPE, file.getName(), file.length(),
                                    LiveStorageApplication.getInstance().getClientId(), file
                                    .lastModified(), System.currentTimeMillis(), "", "", 0, "", "",
                                    backupDir + file.getName());
                            SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(fileInfo,
                                    file.getParent(), file.getAbsolutePath());
                            fileInfos.add(selectUploadFileInfo);
                        }
                    }
                }
            }
        }
        if (BackupSettingDao.getInstance().isAutoBackupMusic()) {
            List<AudioInfo> audioInfos = FileLoader.instance(mContext).getAudioInfos();
            if (audioInfos != null && audioInfos.size() != 0) {
                backupDir = autoBackupDir + "/Music/";
                for (AudioInfo audioInfo : audioInfos) {
                    File file = new File(audioInfo.getFilePath());
                    if (file.exists() && file.isFile()) {
                        if (!hasBackup(file.getName(), file.length(), file.lastModified())) {
                            FileInfo fileInfo = new FileInfo(FileInfo.MUSIC_TYPE, file.getName(), file.length(),
                                    LiveStorageApplication.getInstance().getClientId(), file
                                    .lastModified(), System.currentTimeMillis(), "", "", audioInfo
                                    .getDuration(), audioInfo.getAlbum(), audioInfo.getArtist(),
                                    backupDir + file.getName());
                            SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(fileInfo,
                                    file.getParent(), file.getAbsolutePath());
                            fileInfos.add(selectUploadFileInfo);
                        }
                    }
                }
            }
        }

        if (BackupSettingDao.getInstance().isAutoBackupVideo()) {
            List<VideoInfo> videoInfos = FileLoader.instance(mContext).getBackupVideoInfos();
            if (videoInfos != null && videoInfos.size() != 0) {
                backupDir = autoBackupDir + "/Videos/";
                for (VideoInfo videoInfo : videoInfos) {
                    File file = new File(videoInfo.getFilePath());
                    if (file.exists() && file.isFile()) {
                        if (!hasBackup(file.getName(), file.length(), file.lastModified())) {
                            FileInfo fileInfo = new FileInfo(FileInfo.VIDEO_TYPE, file.getName(), file.length(),
                                    LiveStorageApplication.getInstance().getClientId(), file
                                    .lastModified(), System.currentTimeMillis(), "", "", videoInfo
                                    .getDuration(), "", "", backupDir + file.getName());
                            SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(fileInfo,
                                    file.getParent(), file.getAbsolutePath());
                            fileInfos.add(selectUploadFileInfo);
                        }
                    }
                }
            }
        }

        if (BackupSettingDao.getInstance().isAutoBackupDocument()) {
            List<DocumentInfo> documentInfos = FileLoader.instance(mContext).getDocumentInfos();
            if (documentInfos != null && documentInfos.size() != 0) {
                backupDir = autoBackupDir + "/Documents/";
                for (DocumentInfo documentInfo : documentInfos) {
                    File file = new File(documentInfo.getFilePath());
                    if (file.exists() && file.isFile()) {
                        if (!hasBackup(file.getName(), file.length(), file.lastModified())) {
                            FileInfo fileInfo = new FileInfo(FileInfo.DOCUMENT_TYPE, file.getName(), file
                                    .length(), LiveStorageApplication.getInstance().getClientId(), file
                                    .lastModified(), System.currentTimeMillis(), "", "", 0, "", "",
                                    backupDir + file.getName());
                            SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(fileInfo,
                                    file.getParent(), file.getAbsolutePath());
                            fileInfos.add(selectUploadFileInfo);
                        }
                    }
                }
            }
        }

        return fileInfos;
    }

    /**
     * 是否之前备份过
     *
     * @param fileName
     * @param fileLength
     * @param lastModified
     * @return
     */
    private boolean hasBackup(String fileName, long fileLength, long lastModified) {
        // Searches a copy of allLoadInfoList for a task with the same name, length and
        // modification time and reports the first match as known. The match is also made part of
        // the current run and added to currentLoadInfoList, so a file that failed before is
        // retried as WAITING and a SUCCESS one is carried as already done.
        List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(allLoadInfoList);
        for (BackupTaskInfo taskInfo : infos) {
            if (fileName.equals(taskInfo.getFileName())
                    && fileLength == taskInfo.getFileLength()
                    && lastModified == taskInfo.getLastModified()) {
                if(taskInfo.getState() == HttpHandler.State.FAILURE){
                    // 失败的任务重新等待上传
                    taskInfo.setState(HttpHandler.State.WAITING);
                }
                taskInfo.setLastBackupTask(1);
                currentLoadInfoList.add(taskInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * 创建taskId
     */
    private void createTaskId() {
        // Asks the server for a backup task id with reqType 2; that id is shared by all file-list
        // batches of this run. A request error, repResult 1 or any other nonzero result end the
        // run the same way: tasks cancelled, NOTASK, onFailure and doAutoBackup.
        CreateBackupTaskRequest request = new CreateBackupTaskRequest(new CreateBackupTaskRequest.CreateBackupTaskRequestListener() {

            @Override
            public void onRequestError(RequestBase request) {
                if (!isBad) {
                    LogUtil.e("BackupManager", "get taskId RequestError : " + request.errorString);
                    removeAllLoadingTask(true);
                    BACKUP_MODE = BACKUP_MODE_NOTASK;
                    if (stateCallBack != null) {
                        stateCallBack.onFailure(request.errorString);
                    }
                    doAutoBackup();
                }
            }

            @Override
            public void taskCreatedSuccess(CreateBackupTaskRequest request) {
                if (!isBad) {
                    switch (request.repResult) {
                        case 0: {
                            LogUtil.i("BackupManager", "test get taskId Request SUCCESS");
                            final String taskId = request.repTaskId;
                            // Batch split worked through: 65 files give reqCount 2 full batches
                            // and lastCount 5, so requestCount is 3 and the batches cover indices
                            // 0 to 29, 30 to 59 and 60 to 64; exactly 60 files give requestCount 2
                            // and no tail batch.
                            final int reqCount = selectUploadFileInfos.size() / requestFileCount; //30个一起上传
                            final int lastCount = selectUploadFileInfos.size() % requestFileCount;
                            requestCount = lastCount == 0 ? reqCount : reqCount + 1;
                            LogUtil.i("BackupManager", "Request fileId totalCount = " + selectUploadFileInfos.size() + "requestCount = " + requestCount);
                            // Batches are sent from a separate thread so the one-second pauses do
                            // not hold the callback's thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    for (int i = 0; i < reqCount; i++) {
                                        try {
                                            List<SelectUploadFileInfo> currentInfos = selectUploadFileInfos.subList(i * requestFileCount, (i + 1) * requestFileCount);
                                            sedRequestForFileInfos(taskId, currentInfos);
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                        try { // 每批之间等待1秒
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (lastCount != 0) {
                                        try {
                                            List<SelectUploadFileInfo> lastFileInfos = selectUploadFileInfos.subList(reqCount * requestFileCount, selectUploadFileInfos.size());
                                            sedRequestForFileInfos(taskId, lastFileInfos);
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        }
                        break;
                        // default shares the block of case 1, so every nonzero result is handled
                        // as a failure.
                        default:
                        case 1: {
                            LogUtil.e("BackupManager", "get taskId RequestSUCCESS but request = 1");
                            removeAllLoadingTask(true);
                            BACKUP_MODE = BACKUP_MODE_NOTASK;
                            if (stateCallBack != null) {
                                stateCallBack.onFailure(request.repResult + "");
                            }
                            doAutoBackup();
                        }
                        break;

                    }

                }
            }
        });
        request.reqType = 2;
        LiveStorageApplication.getInstance().sendRequest(request);
    }

    /**
     * 向服务器发送列表请求
     *
     * @param taskId      服务器返回的任务ID
     * @param upFileInfos 发送列表
     */
    private void sedRequestForFileInfos(final String taskId, final List<SelectUploadFileInfo> upFileInfos) {
        // Sends one batch as an AddUploadFileList request under the run's task id, with reqCover 1
        // and a 30000 ms timeout. Each reply decrements requestCount, and only the reply that
        // brings it to 0 chooses what follows: uploads start through resumeAllLoad when any task
        // is queued, otherwise the run fails. Earlier replies only add their tasks, so uploading
        // waits for the last reply in whatever order they arrive.
        if (isBad) {
            return;
        }
        AddUploadFileListRequest addUploadFileList = new AddUploadFileListRequest(new AddUploadFileListRequest.AddUploadFileListListener() {

            @Override
            public void onRequestError(RequestBase request) {
                if (!isBad) {
                    requestCount--;
                    LogUtil.e("BackupManager", "get fileIds Request Error " + request.errorCode + " / " + request.errorString + " lastResCount = " + requestCount);
                    if (requestCount == 0) { //以列表的最后请求为准
                        if (currentLoadInfoList != null && currentLoadInfoList.size() != 0) {
                            resumeAllLoad(); //出现错误了，但是会有恢复
                        } else {
                            BACKUP_MODE = BACKUP_MODE_NOTASK;
                            if (stateCallBack != null) {
                                stateCallBack.onFailure(request.errorString);
                            }
                            doAutoBackup();
                        }
                    }
                }
            }

            @Override
            public void fileListAddedSuccess(AddUploadFileListRequest request) {
                if (!isBad) {
                    requestCount--;
                    switch (request.repResult) {
                        case 0:
                            LogUtil.i("BackupManager", "get fileIds Request SUCCESS");
                            List<UploadFileInfo> ids = request.repUploadInfos;
                            for (UploadFileInfo info : ids) {
                                LogUtil.i("BackupManager", "fileListAddedSuccess()...UploadFileInfo = " + info);
                            }
                            // Turns this batch into stored tasks; the reply's ids are matched to
                            // the files by position.
                            addUploadTask(taskId, upFileInfos, ids);
                            if (requestCount == 0) { //以列表的最后请求为准
                                resumeAllLoad();
                            }
                            break;
                        case 1:
                            LogUtil.e("BackupManager", "get fileIds Request SUCCESS but request.repResult = 1");
                            if (requestCount == 0) { //以列表的最后请求为准
                                if (currentLoadInfoList != null && currentLoadInfoList.size() != 0) {
                                    resumeAllLoad(); //出现错误了，但是会有恢复
                                } else {
                                    BACKUP_MODE = BACKUP_MODE_NOTASK;
                                    if (stateCallBack != null) {
                                        stateCallBack.onFailure("repResult = " + request.repResult);
                                    }
                                    doAutoBackup();
                                }
                            }
                            break;
                    }
                }
            }
        });
        addUploadFileList.reqTaskId = taskId;
        addUploadFileList.reqCover = 1;
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        for (SelectUploadFileInfo upFileInfo : upFileInfos) {
            fileInfos.add(upFileInfo.fileInfo);
        }
        addUploadFileList.fileInfoLsit = fileInfos;
        // 3 * 10 * 1000 is 30000 ms, thirty seconds per batch.
        addUploadFileList.setRequestTimeoutPeriod(3 * 10 * 1000);
        LiveStorageApplication.getInstance().sendRequest(addUploadFileList);
        LogUtil.i("BackupManager", "upload send-----------------------begin");
        for (FileInfo info : fileInfos) {
            LogUtil.i("BackupManager", info.toString());
        }
        LogUtil.i("BackupManager", "upload send-----------------------end");
    }

    /**
     * 向数据库中插入上传任务
     *
     * @param taskId      服务器返回的任务ID
     * @param fileInfos   上传列表
     * @param fileInfoIds 服务器返回的文件ID
     */
    private void addUploadTask(String taskId, List<SelectUploadFileInfo> fileInfos, List<UploadFileInfo> fileInfoIds) {
        // Creates one WAITING task per file, pairing the i-th file with the i-th returned id and
        // token, and drops the whole batch if the two lists differ in size. Tasks carry the server
        // UUID as serviceId, which the constructor filters on, and lastBackupTask 1 so a restart
        // resumes them. Without server info nothing is added.
        if (isBad) {
            return;
        }
        if (fileInfos == null || fileInfoIds == null || fileInfos.size() != fileInfoIds.size()) {
            LogUtil.e("BackupManager", "GET LIST IS NULL");
            return;
        }
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        if (serverInfo != null) {
            String serviceId = serverInfo.serverUUID;
            for (int i = 0; i < fileInfos.size(); i++) {
                FileInfo info = fileInfos.get(i).fileInfo;
                String filePath = fileInfos.get(i).absolutePath;
                BackupTaskInfo uploadInfo = new BackupTaskInfo();
                uploadInfo.setFileName(info.fileName);
                uploadInfo.setFilePath(filePath);
                uploadInfo.setProgress(0);
                uploadInfo.setFileLength(info.size);
                // lastModified is taken from the FileInfo's createTime; hasBackup compares it with
                // the file's modification time on later scans.
                uploadInfo.setLastModified(info.createTime);
                uploadInfo.setServiceId(serviceId);
                uploadInfo.setTaskId(taskId);
                uploadInfo.setFileId(fileInfoIds.get(i).fileId);
                uploadInfo.setToken(fileInfoIds.get(i).token);
                uploadInfo.setFileMD5(info.fileMD5);
                uploadInfo.setLastBackupTask(1);
                uploadInfo.setState(HttpHandler.State.WAITING);

                try {
                    // saveBindingId inserts the row and binds its generated id to the object, so
                    // later saveOrUpdateAll calls update this row rather than add another; a
                    // failed save still leaves the task in both lists for this session.
                    db.saveBindingId(uploadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                currentLoadInfoList.add(uploadInfo);
                allLoadInfoList.add(uploadInfo);
            }
        } else {
            LogUtil.e("BackupManager", "GET SERVER INFO IS NULL");
        }
    }

    /**
     * 恢复之前所有的状态，继续上传
     */
    public void resumeAllLoad() {
        // Restarts uploading for the current run: sizes are rebuilt as in the constructor, onStart
        // is sent unless the mode is already STARTED, and a thread starts the first task that is
        // neither SUCCESS nor FAILURE. CANCELLED and WAITING tasks both count as unfinished, so
        // this also continues a paused run. If none is left the run ends: backup time saved,
        // states persisted, NOTASK, onSuccess and doAutoBackup.
        if (isBad) {
            return;
        }
        totalSize = 0;
        currentSize = 0;
        List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
        for (BackupTaskInfo loadInfo : infos) {
            totalSize += loadInfo.getFileLength();
            if (loadInfo.getState() == HttpHandler.State.FAILURE || loadInfo.getState() == HttpHandler.State.SUCCESS) {
                currentSize += loadInfo.getFileLength();
            } else {
                currentSize += loadInfo.getProgress();
            }
        }
        LogUtil.i("BackupManager", "begin to resumeAllLoad : totalSize = " + totalSize + "currentSize = " + currentSize);
        if (BACKUP_MODE != BACKUP_MODE_STARTED) { // 已是started就不再发送start
            BACKUP_MODE = BACKUP_MODE_STARTED;
            if (stateCallBack != null) {
                stateCallBack.onStart();
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
                boolean hasLoadTask = false;
                for (int i = 0; i < infos.size(); i++) {
                    LogUtil.i("BackupManager", "resumed i = " + i);
                    if (infos.get(i).getState() != HttpHandler.State.SUCCESS
                            && infos.get(i).getState() != HttpHandler.State.FAILURE) {
                        resumeLoad(infos.get(i));
                        hasLoadTask = true;
                        // Only one upload is started; its callback reaches checkSuccess, which
                        // starts the next, so files go up one at a time in list order.
                        break;
                    }
                }
                if (!hasLoadTask) {
                    BackupSettingDao.getInstance().saveBackupTime();
                    try {
                        db.saveOrUpdateAll(infos);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    BACKUP_MODE = BACKUP_MODE_NOTASK;
                    if (stateCallBack != null) {
                        stateCallBack.onSuccess();
                    }
                    doAutoBackup();
                }
                infos.clear();
            }
        }, "resumeAllLoad").start();
    }

    /**
     * 恢复一条记录
     *
     * @param loadInfo
     */
    private void resumeLoad(final BackupTaskInfo loadInfo) {
        // Starts the upload of one task, and does nothing after onDestroy or while a pause or
        // removal is in progress. A missing upload URL or client id marks the task FAILURE and
        // posts its failure callback to the main thread, which counts the file as done and moves
        // on through checkSuccess.
        if (isBad) {
            return;
        }
        if (beginCancel) {
            return;
        }
        LogUtil.i("BackupManager", "resumeLoad() -- " + loadInfo.getFileName() + " " + loadInfo.getState());
        String uploadUrl = NetUtils.getUploadUrl();
        if (uploadUrl == null || "".equals(uploadUrl)) {
            LogUtil.e("BackupManager", "UPLOAD URL IS NULL");
            loadInfo.setState(HttpHandler.State.FAILURE);
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    RequestCallBack<File> callBack = new ManagerCallBack(loadInfo);
                    callBack.onFailure(null, "UPLOAD URL IS NULL");
                }
            });
            return;
        }
        final String clientId = LiveStorageApplication.getInstance().getClientId();
        if (clientId == null || "".equals(clientId)) {
            LogUtil.e("BackupManager", "GET CLIENT ID IS NULL");
            loadInfo.setState(HttpHandler.State.FAILURE);
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    RequestCallBack<File> callBack = new ManagerCallBack(loadInfo);
                    callBack.onFailure(null, "UPLOAD URL IS NULL");
                }
            });
            return;
        }
        // The upload call runs on its own thread; its results come back through ManagerCallBack.
        new Thread(new Runnable() {

            @Override
            public void run() {
                LiveStorageApplication application = LiveStorageApplication.getInstance();
                HttpUtils http = new HttpUtils();
                http.configAutoBackupRequestThreadPoolSize(maxLoadThread);
                http.configSoTimeout(TIMEOUT);
                RequestCallBack<File> callBack = new ManagerCallBack(loadInfo);
                try {
                    HttpHandler<File> handler = http.autoUpload(uploadUrl, loadInfo.getFilePath(),
                            clientId, loadInfo.getTaskId(), loadInfo.getFileId(),
                            loadInfo.getToken(), application.getLoginedSession(), "",
                            application.getLoadToken(), callBack);
                    loadInfo.setHandler(handler);
                    // Copy the handler state at once, so isFinal and the resume loops see this
                    // upload as started.
                    loadInfo.setState(handler.getState());
                } catch (Exception e) {
                    // If autoUpload throws, the failure callback runs directly on this thread with
                    // a null error, so the chain still moves on through checkSuccess.
                    e.printStackTrace();
                    loadInfo.setState(HttpHandler.State.FAILURE);
                    callBack.onFailure(null, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 暂停一条记录
     *
     * @param loadInfo
     */
    private void stopLoad(BackupTaskInfo loadInfo) {
        // Same per-task cancellation as in removeAllLoadingTask but lastBackupTask is left alone,
        // so a paused task stays in the run and is resumed later from CANCELLED.
        HttpHandler<File> handler = loadInfo.getHandler();
        if (handler != null && !isFinal(handler.getState())) {
            LogUtil.d("BackupManager", "stopAllLoading" + loadInfo.getFileName() + " begin to cancel()...");
            handler.cancel();
        } else {
            HttpHandler.State state = loadInfo.getState();
            LogUtil.d("BackupManager", "stopAllLoading" + loadInfo.getFileName() + " state = " + state);
            if ((state != HttpHandler.State.SUCCESS && state != HttpHandler.State.FAILURE)
                    && (state != HttpHandler.State.CANCELLED)) {
                loadInfo.setState(HttpHandler.State.CANCELLED);
                LogUtil.d("BackupManager", "stopAllLoading" + loadInfo.getFileName() + " setState(HttpHandler.State.CANCELLED)");
            }
        }
    }

    /**
     * 暂停所有记录:状态记录完成
     */
    public void stopAllLoading() {
        // Pauses only from LOADING, so a call during STARTED (scan, server setup, before the first
        // progress report) is ignored. beginCancel stops completion callbacks from starting the
        // next file while uploads are cancelled in reverse order; afterwards the mode is CANCELLED
        // and resumeAllLoad continues the run, since CANCELLED tasks count as unfinished.
        if (BACKUP_MODE == BACKUP_MODE_LOADING) {
            beginCancel = true;
            BACKUP_MODE = BACKUP_MODE_BUSY;
            if (stateCallBack != null) {
                stateCallBack.onCanceling(true);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
                    LogUtil.i("BackupManager", "stopAllLoading begin infos.size() = " + infos.size());
                    for (int i = infos.size() - 1; i >= 0; i--) {
                        LogUtil.i("BackupManager", "i = " + i);
                        stopLoad(infos.get(i));
                    }
                    LogUtil.i("BackupManager", "stopAllLoading end");
                    // cleared before the pause is announced, so a resume right after it is not dropped
                    beginCancel = false;
                    BACKUP_MODE = BACKUP_MODE_CANCELLED;
                    if (stateCallBack != null) {
                        stateCallBack.onCancelled();
                    }
                    try {
                        // Saves the snapshot taken before the loop; those objects carry the states
                        // stopLoad set.
                        db.saveOrUpdateAll(infos);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }, "stopAllLoading").start();
        }
    }

    /**
     * 移除所有记录
     */
    public void removeAllLoading() {
        // Ends the run from any mode. Tasks are cancelled and unflagged but the list is kept, so
        // the paths of files that ended in SUCCESS can be collected for delectFiles before it is
        // emptied. checkSuccess also ends every completed run through here, and it finishes with
        // onSuccess and doAutoBackup.
        BACKUP_MODE = BACKUP_MODE_BUSY;
        isRemoveing = true;
        beginCancel = true;
        if (stateCallBack != null) {
            stateCallBack.onCanceling(false);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                removeAllLoadingTask(false); // 取消所有任务，暂不清空列表
                List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
                needDelectPaths.clear();
                for (BackupTaskInfo backupTaskInfo : infos) {
                    if (backupTaskInfo.getState() == HttpHandler.State.SUCCESS) {
                        needDelectPaths.add(backupTaskInfo.getFilePath());
                    }
                }
                currentLoadInfoList.clear();
                BACKUP_MODE = BACKUP_MODE_NOTASK;
                isRemoveing = false;
                beginCancel = false;
                if (stateCallBack != null) {
                    stateCallBack.onSuccess();
                }
                doAutoBackup();
            }
        }, "removeAllLoading").start();
    }

    /**
     * 成功后的删除备份文件
     */
    public void delectFiles(final boolean isDelect) {
        // Deletes the local copies collected by the last removeAllLoading when isDelect is true,
        // then empties the list either way. It has to run before the next run starts, because
        // backupAllSelectTypeFile clears the same list.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isDelect) {
                    List<String> parentDirs = new ArrayList<String>();
                    for (String filePath : needDelectPaths) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            parentDirs.add(file.getParent());
                            boolean result = file.delete();
                            LogUtil.d("SK", "delect File : " + filePath + " result = " + result);
                            // On KitKat and later each deleted file is handed to the media scanner
                            // so the media store drops it; older versions get one
                            // ACTION_MEDIA_MOUNTED broadcast for the external storage root after
                            // the loop.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Uri contentUri = Uri.fromFile(file);
                                Intent mediaScanIntent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                                mContext.sendBroadcast(mediaScanIntent);
                            }
                        }
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                                .parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));
                        mContext.sendBroadcast(intent);
                    }
                }
                needDelectPaths.clear();
            }
        }, "delectFiles").start();
    }

    /**
     * 检查是否备份完成
     */
    private void checkSuccess() {
        // Called after each file ends, from onSuccess and onFailure. It starts the first task that
        // is neither SUCCESS nor FAILURE, or, when none is left, reports full progress by passing
        // totalSize twice and then, on the main thread, saves the backup time, shows the success
        // dialog for a manual run and calls removeAllLoading to end the run.
        boolean hasLoadingTask = false;
        List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
        LogUtil.d("BackupManager", "checkSuccess() -- size is " + infos.size());
        for (int i = 0; i < infos.size(); i++) {
            BackupTaskInfo info = infos.get(i);
            LogUtil.i("BackupManager", "checkSuccess() -- i = " + i + " : " + info.getFileName() + " " + info.getState());
            if (info.getState() != HttpHandler.State.SUCCESS
                    && info.getState() != HttpHandler.State.FAILURE) {
                resumeLoad(info);
                hasLoadingTask = true;
                break;
            }
        }

        infos.clear();
        if (!hasLoadingTask) {
            BACKUP_MODE = BACKUP_MODE_LOADING;
            if (stateCallBack != null) {
                stateCallBack.onLoading(totalSize, totalSize);
            }
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    BackupSettingDao.getInstance().saveBackupTime();
                    if (isAutoBackup != 1) { //如果是自动备份不通知
                        ShowDialogActivity.showBackupSuccessDialogActivity(
                                mContext, autoBackupDir, totalSize);
                    }
                    // removeAllLoading also fills needDelectPaths with the succeeded files for a
                    // later delectFiles call.
                    removeAllLoading();
                }
            });
        }
    }

    /**
     * Handler states after which cancel is not called; CANCELLED counts here, while the resume
     * loops treat a CANCELLED task as unfinished.
     */
    private boolean isFinal(HttpHandler.State state) {
        return state == HttpHandler.State.FAILURE
                || state == HttpHandler.State.SUCCESS
                || state == HttpHandler.State.CANCELLED;
    }

    /**
     * 内部类：上传ManagerCallBack
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        /**
         * One callback per upload, bound to its task; each event copies the handler's state into
         * the task so the loops and the database see it.
         */
        private BackupTaskInfo loadInfo;

        private ManagerCallBack(BackupTaskInfo loadInfo) {
            this.loadInfo = loadInfo;
        }

        @Override
        public void onStart() {
            HttpHandler<File> handler = loadInfo.getHandler();
            if (handler != null) {
                loadInfo.setState(handler.getState());
            }
            LogUtil.d("BackupManager", loadInfo.getFileName() + " STARTED");
        }

        @Override
        public void onCancelled() {
            HttpHandler<File> handler = loadInfo.getHandler();
            if (handler != null) {
                loadInfo.setState(handler.getState());
            }
            LogUtil.d("BackupManager", loadInfo.getFileName() + " CANCELL");
        }

        /**
         * No user tag is kept, and setUserTag ignores its argument.
         */
        @Override
        public Object getUserTag() {
            return null;
        }

        @Override
        public void setUserTag(Object userTag) {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtil.d("BackupManager", loadInfo.getFileName() + " LOADING..." + current + " / " + total);
            HttpHandler<File> handler = loadInfo.getHandler();
            if (handler != null) {
                loadInfo.setState(handler.getState());
            }
            // Progress arrives as a running byte count, so only the difference from the stored
            // progress is added: stored 4000 and current 10000 add 6000 to currentSize. The
            // counter moves during BUSY or CANCELLED too, but listeners hear of it only in STARTED
            // or LOADING, and the first report turns STARTED into LOADING.
            long delta = current - loadInfo.getProgress();
            loadInfo.setProgress(current);
            currentSize += delta;
            if (BACKUP_MODE == BACKUP_MODE_STARTED || BACKUP_MODE == BACKUP_MODE_LOADING) {
                BACKUP_MODE = BACKUP_MODE_LOADING;
                if (stateCallBack != null) {
                    stateCallBack.onLoading(totalSize, currentSize);
                }
            }
            LogUtil.d("BackupManager", "总： LOADING..." + currentSize + " / " + totalSize);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            HttpHandler<File> handler = loadInfo.getHandler();
            // The handler is released after its final state is copied, so later cancel loops find
            // no handler and go by the stored SUCCESS; checkSuccess then moves to the next file.
            loadInfo.setTaskCompleteTime(System.currentTimeMillis());
            if (handler != null) {
                loadInfo.setState(handler.getState());
            }
            loadInfo.setHandler(null);
            FileLoader.instance(mContext).dealFileUploadSuccess(mContext);
            checkSuccess();
            LogUtil.d("BackupManager", loadInfo.getFileName() + " SUCCESS");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            HttpHandler<File> handler = loadInfo.getHandler();
            if (handler != null) {
                loadInfo.setState(handler.getState());
            }
            // A failed file counts as done in full: length 1000 with progress 300 adds 700, so the
            // run can still reach 100%; the stored progress is left unchanged.
            long delta = loadInfo.getFileLength() - loadInfo.getProgress();
            currentSize += delta;
            if (BACKUP_MODE == BACKUP_MODE_STARTED || BACKUP_MODE == BACKUP_MODE_LOADING) {
                BACKUP_MODE = BACKUP_MODE_LOADING;
                if (stateCallBack != null) {
                    stateCallBack.onLoading(totalSize, currentSize);
                }
            }
            loadInfo.setHandler(null);
            // Exception code 511 ends the whole run through removeAllLoading and shows alert
            // dialog 4; any other failure, a null error included, moves on to the next file.
            if (error != null && error.getExceptionCode() == 511) {
                removeAllLoading();
                ShowDialogActivity.showAlertDialogActivity(mContext, 4);
            } else {
                checkSuccess();
            }
            LogUtil.d("BackupManager", loadInfo.getFileName() + " FAILURE : " + msg + currentSize + " / " + totalSize);
        }
    }

    /**
     * 内部类：BackupStateCallBack
     */
    public interface BackupStateCallBack {
        /**
         * Listener for run events, held one at a time in stateCallBack; onCanceling gets true for
         * a pause and false for a removal, and onSuccess also reports an ended removal and, on
         * attach, the idle state.
         */
        public void onStart();

        public void onFailure(String msg);

        public void onSuccess();

        public void onLoading(long total, long current);

        public void onCancelled();

        public void onCanceling(boolean isCancel);
    }

    /**
     * Stores HttpHandler.State as an INTEGER column through value() and reads it back with valueOf
     * on the column's int; the constructor registers it before the first query.
     */
    static class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

        @Override
        public HttpHandler.State getFieldValue(Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        @Override
        public HttpHandler.State getFieldValue(String fieldStringValue) {
            // A null string gives a null state without calling valueOf.
            return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }
}
