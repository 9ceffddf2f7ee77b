/*
 * Uploads chosen phone files to the server step by step: a free-space check, a server task, then
 * the file list in batches, each reply deciding per file. Files without a name clash go straight
 * to LoadManager as upload tasks; clashes wait in mClashes and are asked one at a time, and
 * dealSelector resumes them with the user's choice. start stores this object in the static
 * instance so later callers can reach it through getInstance. mTaskId and mLocalTask are set in
 * createTask, so every later step needs that call to have succeeded.
 */
package com.lenovo.livestorage.load;

import android.content.Context;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.bean.LocalTaskInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.db.dao.UploadTaskDao;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.request.AddUploadFileListRequest;
import com.lenovo.livestorage.server.request.CreateBackupTaskRequest;
import com.lenovo.livestorage.server.request.GetServerDiskFreeSpaceRequest;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the phone files chosen in SelectUploadActivity: free space check, a task, the file list
 * in batches of 30, name clashes asked through ShowDialogActivity, then one LoadManager task per file.
 */
public class UploadManager {
    private static final String TAG = "UploadManager";
    private static final int REQUEST_FILE_COUNT = 30;
    private static UploadManager instance;
    private Context mContext;
    private List<SelectUploadFileInfo> mFiles;
    private String mTargetDir;
    private String mTaskId;
    private LocalTaskInfo mLocalTask;
    private UploadListener mListener;
    /** name clashes waiting for an answer, by local path: {SelectUploadFileInfo, UploadFileInfo} */
    private Map<String, Object[]> mClashes = new LinkedHashMap<String, Object[]>();

    public interface UploadListener {
        void onUploadStarted(boolean started);
    }

    /** @param uploadPath server folder, or null for this client's own folder */
    public UploadManager(Context context, List<SelectUploadFileInfo> files, String uploadPath) {
        mContext = context.getApplicationContext();
        mFiles = files;
        ClientInfo clientInfo = LiveStorageApplication.getInstance().getClientInfo();
        if (uploadPath != null) {
            // Paths keep the part below the chosen parent folder: parentPath "/sdcard/DCIM",
            // absolutePath "/sdcard/DCIM/a/b.jpg" and uploadPath "/photos" give "/photos/a/b.jpg";
            // "ROOT" gives "/a/b.jpg".
            mTargetDir = "ROOT".equals(uploadPath) ? "" : uploadPath;
            for (SelectUploadFileInfo file : files) {
                file.fileInfo.filePath = mTargetDir + file.absolutePath.substring(file.parentPath.length());
            }
        } else {
            // With no client info the prefix is empty and the existing filePath is kept as it is.
            mTargetDir = clientInfo == null ? "" : clientInfo.clientAutoBackupDir;
            for (SelectUploadFileInfo file : files) {
                file.fileInfo.filePath = mTargetDir + file.fileInfo.filePath;
            }
        }
    }

    public static UploadManager getInstance() {
        return instance;
    }

    public void start(UploadListener listener) {
        // Set before any request, so getInstance returns this upload while its clash answers are
        // still pending.
        instance = this;
        mListener = listener;
        long size = 0;
        for (SelectUploadFileInfo file : mFiles) {
            size += file.fileInfo.size;
        }
        final long totalSize = size;
        GetServerDiskFreeSpaceRequest request = new GetServerDiskFreeSpaceRequest(new GetServerDiskFreeSpaceRequest.GetServerDiskFreeSpaceRequestListener() {
            @Override
            public void onRequestError(RequestBase request) {
                mListener.onUploadStarted(false);
            }

            @Override
            public void getServerDiskFreeSpaceSuccess(GetServerDiskFreeSpaceRequest request) {
                if (request.repResult != 0) {
                    mListener.onUploadStarted(false);
                } else if (request.repDiskFreeSpace - totalSize <= 1024 * 1024 * 100) {
                    ShowDialogActivity.showAlertDialogActivity(mContext, 3);
                    mListener.onUploadStarted(false);
                } else {
                    createTask();
                }
            }
        });
        // The free space is asked for the target folder, not the server as a whole.
        request.reqPath = mTargetDir;
        LiveStorageApplication.getInstance().sendRequest(request);
    }

    private void createTask() {
        CreateBackupTaskRequest request = new CreateBackupTaskRequest(new CreateBackupTaskRequest.CreateBackupTaskRequestListener() {
            @Override
            public void onRequestError(RequestBase request) {
                mListener.onUploadStarted(false);
            }

            @Override
            public void taskCreatedSuccess(CreateBackupTaskRequest request) {
                if (request.repResult != 0) {
                    mListener.onUploadStarted(false);
                    return;
                }
                mTaskId = request.repTaskId;
                // A blank LocalTaskInfo stands in when the store returns none, so onClash and
                // dealSelector never see null.
                mLocalTask = UploadTaskDao.getInstance().createUploadTask(1);
                if (mLocalTask == null) {
                    mLocalTask = new LocalTaskInfo();
                }
                // Success is reported before any file list is sent; a batch failing later shows a
                // dialog instead of calling the listener.
                mListener.onUploadStarted(true);
                // Batches of 30: 65 files give the ranges 0–30, 30–60 and 60–65, three requests
                // sent without waiting for each other.
                for (int i = 0; i < mFiles.size(); i += REQUEST_FILE_COUNT) {
                    sendFiles(mFiles.subList(i, Math.min(i + REQUEST_FILE_COUNT, mFiles.size())), 0);
                }
            }
        });
        request.reqType = 1;
        LiveStorageApplication.getInstance().sendRequest(request);
    }

    /** @param cover 1 overwrites a file of the same name */
    private void sendFiles(final List<SelectUploadFileInfo> files, int cover) {
        AddUploadFileListRequest request = new AddUploadFileListRequest(new AddUploadFileListRequest.AddUploadFileListListener() {
            @Override
            public void onRequestError(RequestBase request) {
                LogUtil.e(TAG, "file list error " + request.errorString);
                ShowDialogActivity.showAlertDialogActivity(mContext, 5);
            }

            @Override
            public void fileListAddedSuccess(AddUploadFileListRequest request) {
                List<UploadFileInfo> infos = request.repUploadInfos;
                // Replies are paired with files by position, so a reply of another length fails
                // the whole batch.
                if (request.repResult != 0 || infos == null || infos.size() != files.size()) {
                    ShowDialogActivity.showAlertDialogActivity(mContext, 5);
                    return;
                }
                for (int i = 0; i < files.size(); i++) {
                    // Status 1 marks a name already taken on the server.
                    if (infos.get(i).status == 1) {
                        onClash(files.get(i), infos.get(i));
                    } else {
                        addUpload(files.get(i), infos.get(i));
                    }
                }
            }
        });
        request.reqTaskId = mTaskId;
        // 0 on the first send; 1 when apply resends one file after the user chose to overwrite.
        request.reqCover = cover;
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        for (SelectUploadFileInfo file : files) {
            fileInfos.add(file.fileInfo);
        }
        request.fileInfoLsit = fileInfos;
        request.setRequestTimeoutPeriod(30 * 1000);
        LiveStorageApplication.getInstance().sendRequest(request);
    }

    private void onClash(SelectUploadFileInfo file, UploadFileInfo info) {
        // A stored "apply to all" choice (non-zero) decides this clash without asking.
        if (mLocalTask.getSelectCover() != 0) {
            apply(file, info, mLocalTask.getSelectCover());
        } else {
            // The key is the local path, so the same file clashing again replaces its entry;
            // LinkedHashMap keeps the entry's first position.
            mClashes.put(file.absolutePath, new Object[]{file, info});
            // Only the first queued clash opens a dialog; the rest wait until dealSelector calls
            // askNext.
            if (mClashes.size() == 1) {
                askNext();
            }
        }
    }

    private void askNext() {
        if (!mClashes.isEmpty()) {
            // The oldest pending clash comes first, by insertion order.
            Map.Entry<String, Object[]> next = mClashes.entrySet().iterator().next();
            ShowDialogActivity.showRenameDialogActivity(mContext, ((UploadFileInfo) next.getValue()[1]).oldName, next.getKey());
        }
    }

    /** The answer to a name clash: 1 overwrite, 2 use the new name, 3 leave the file out. */
    public void dealSelector(String filePath, int mode, boolean applyToAll) {
        // An unknown path changes nothing here, but askNext still runs below.
        Object[] clash = mClashes.remove(filePath);
        if (clash != null) {
            apply((SelectUploadFileInfo) clash[0], (UploadFileInfo) clash[1], mode);
        }
        // The choice is saved in mLocalTask and the database, so clashes from batches still to
        // come are settled in onClash too.
        if (applyToAll) {
            mLocalTask.setSelectCover(mode);
            UploadTaskDao.getInstance().updataSelectCover(mLocalTask);
            for (Object[] other : mClashes.values()) {
                apply((SelectUploadFileInfo) other[0], (UploadFileInfo) other[1], mode);
            }
            mClashes.clear();
        }
        // Opens the dialog for the next clash still waiting, if any.
        askNext();
    }

    private void apply(SelectUploadFileInfo file, UploadFileInfo info, int mode) {
        // Mode 1 resends the single file with cover 1; that reply goes through sendFiles again and
        // then to addUpload. Mode 3 and any other value do nothing, which leaves the file out.
        if (mode == 1) {
            sendFiles(Collections.singletonList(file), 1);
        } else if (mode == 2) {
            // the server keeps the file id of a clash for the free name it offers
            String path = file.fileInfo.filePath;
            // Only the last path part is swapped: "/photos/a/b.jpg" with newName "b(1).jpg" gives
            // "/photos/a/b(1).jpg"; a path with no '/' becomes just the new name.
            file.fileInfo.filePath = path.substring(0, path.lastIndexOf('/') + 1) + info.newName;
            file.fileInfo.fileName = info.newName;
            addUpload(file, info);
        }
    }

    private void addUpload(SelectUploadFileInfo file, UploadFileInfo info) {
        LoadManager manager = LoadService.getDownloadManager(mContext);
        // With no manager (not logged in) the file is not queued.
        if (manager == null) {
            return;
        }
        String path = file.fileInfo.filePath;
        try {
            // The folder is the path up to its last '/': "/photos/a/b.jpg" gives "/photos/a", and
            // both "/b.jpg" and "b.jpg" give "".
            manager.addNewUpload(file.absolutePath, file.fileInfo.fileName, path.substring(0, Math.max(path.lastIndexOf('/'), 0)),
                    file.fileInfo.size, mTaskId, info.fileId, info.token);
        } catch (DbException e) {
            // A failed database write is only logged; that file is not queued.
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
