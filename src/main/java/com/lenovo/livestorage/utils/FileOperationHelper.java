/*
 * Runs file operations against the storage server and the local download folders. It builds copy
 * or move, delete, rename, create-folder and directory-listing requests, sends them through the
 * application object, and turns each reply into a toast, sometimes an alert dialog, and a call on
 * the registered IOperationProgressListener. Batch copy, move and delete go through
 * multiple-request wrappers that report back in onMultipleRequestEnd, while single requests answer
 * through the matching per-request callbacks. Downloads either stream one file into a per-server
 * cache folder on a background task (loadDownTem), or queue files with the download manager,
 * listing remote folders page by page so their tree is rebuilt under the download folder.
 * mRequestBase tracks the latest request so cancelling the progress dialog can detach it, and
 * mCurFileNameList holds the files picked for a later copy or move.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.CopyOrMoveFilesRequest;
import com.lenovo.livestorage.server.request.DeleteFilesRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedDirAllFileRequest;
import com.lenovo.livestorage.server.request.NewCreateDirRequest;
import com.lenovo.livestorage.server.request.ReNameFileRequest;
import com.lenovo.livestorage.util.MD5Utils;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements every request-listener interface itself, so one instance receives the replies to all
 * requests it sends; the outcome is passed on to the listener given to the constructor, which may
 * be null.
 */
public class FileOperationHelper implements DeleteFilesRequest.DeleteFilesListener,
        ReNameFileRequest.ReNameFileRequestListener, CopyOrMoveFilesRequest.CopyOrMoveFilesListener,
        NewCreateDirRequest.NewCreateDirRequestListener,
        GetSpecifiedDirAllFileRequest.GetSpecifiedDirAllFileRequestListener,
        MultipleRequestBase.OnMultipleRequestListener {

    private static final String LOG_TAG = "FileOperation";

    /**
     * True between StartMove and EndMove; while it is set, StartMove does nothing, so a second
     * move cannot replace the clipboard until EndMove clears the flag.
     */
    private boolean mMoving;

    /**
     * Clipboard of files chosen for copy or move; copyFileList, clear and isFileSelected
     * synchronize on this list object while they work on it.
     */
    private ArrayList<FileInfo> mCurFileNameList = new ArrayList<FileInfo>();

    private int maxCount = 25;

    private Context mContext;

    /**
     * Download manager taken from LoadService at construction; addDownTask queues every
     * non-temporary download on it.
     */
    private LoadManager mManager;

    /**
     * Receives finish and error callbacks; it may be null, so every call on it is null-checked
     * first.
     */
    private IOperationProgressListener mOperationListener;

    /**
     * Only created by showProgress, which loadDownTem calls; dismiss closes it and sets it back to
     * null.
     */
    private LiveStorageProgressDialog progressDialog;

    /**
     * Most recent request handed to the application; the progress dialog's cancel handler uses it
     * to unregister the response listener, and dismiss clears it.
     */
    private RequestSessionBase mRequestBase;

    private LiveStorageApplication app;

    /**
     * Each map links a delete request's sequence id to its result, with -1 stored while the reply
     * is pending; onDeleteFilesRequestSuccess writes the real result in and scans the map's
     * values.
     */
    private List<HashMap<Integer, Integer>> deleteTeamList = new ArrayList<HashMap<Integer, Integer>>();

    /**
     * Same layout as deleteTeamList but for copy or move requests, read by
     * onCopyOrMoveFilesRequestSuccess.
     */
    private List<HashMap<Integer, Integer>> copyOrMoveTeamList = new ArrayList<HashMap<Integer, Integer>>();

    private FilenameFilter mFilter;

    /**
     * Callbacks through which the caller learns that a temporary download or a server request has
     * ended, in success or failure.
     */
    public interface IOperationProgressListener {
        /**
         * Gets the downloaded FileInfo and the local cache path its bytes were written to.
         */
        public void onDownLoadFinish(FileInfo fileInfo, String filePath);

        public void onDownLoadError();

        public void onRequestFinish(RequestBase request);

        public void onRequestError(RequestBase request);

        public void onFileChanged(String path);
    }

    /**
     * Downloads one file into the cache folder off the main thread, then on the main thread
     * reports to the listener and closes the progress dialog opened by loadDownTem.
     */
    class LoadDownTemAsycTask extends AsyncTask<FileInfo, Integer, FileInfo> {

        @Override
        protected FileInfo doInBackground(FileInfo... fileInfo) {
            String sourceUrl = fileInfo[0].filePath;
            String sourceName = fileInfo[0].fileName;
            long lastEditTime = fileInfo[0].uploadTime;
            boolean loadTem = false;

            String filepath = fileInfo[0].filePath;
            String serviceUUID;
            String stringMD5;
            String fileLocalPath;
            // The cache path is external storage + "/LiveStorage/cache/" + server UUID + "/" + MD5
            // of the remote path + "/" + file name; the MD5 folder is left out when stringMD5
            // returns null, so files from different remote folders with the same name get separate
            // slots.
            if (sourceUrl != null && sourceName != null && filepath != null) {

                serviceUUID = NetUtils.getServiceUUID();
                stringMD5 = MD5Utils.stringMD5(filepath);
                fileLocalPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/LiveStorage/cache"
                        + "/"
                        + serviceUUID
                        + "/"
                        + (stringMD5 != null ? stringMD5 + "/" : "")
                        + fileInfo[0].fileName;
                String cacheDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/LiveStorage/cache";
                // The file name comes from the server, so a name such as "../x" could resolve
                // outside the cache; isInsideDir compares canonical paths, and a path outside
                // leaves loadTem false and the result null.
                if (isInsideDir(cacheDir, fileLocalPath)) {
                    loadTem = loadTem(sourceUrl, fileLocalPath, lastEditTime);
                } else {
                    LogUtil.e(LOG_TAG, "Invalid local path: " + fileLocalPath);
                }
                // On success the file is passed to MediaUtils.visitFile; on any failure the array
                // slot becomes null, which onPostExecute turns into onDownLoadError.
                if (loadTem) {
                    MediaUtils.visitFile(mContext, fileInfo[0]);
                    LogUtil.d("glg", "loadTem : " + loadTem);
                } else {
                    fileInfo[0] = null;
                }
            } else {
                fileInfo[0] = null;
            }
            return fileInfo[0];
        }

        @Override
        protected void onPostExecute(FileInfo result) {
            if (mOperationListener != null) {
                String serviceUUID;
                String stringMD5;
                String fileLocalPath;
                // Rebuilds the same cache path as doInBackground so the listener gets the place
                // the bytes were written; the two path expressions must be kept identical.
                if (result != null) {
                    serviceUUID = NetUtils.getServiceUUID();
                    stringMD5 = MD5Utils.stringMD5(result.filePath);
                    fileLocalPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/LiveStorage/cache"
                            + "/"
                            + serviceUUID
                            + "/"
                            + (stringMD5 != null ? stringMD5 + "/" : "")
                            + result.fileName;
                    mOperationListener.onDownLoadFinish(result, fileLocalPath);
                } else {
                    mOperationListener.onDownLoadError();
                }
            }
            // Runs whether or not a listener is set, so the progress dialog is closed after every
            // task.
            dismiss();
            super.onPostExecute(result);
        }

    }

    /**
     * Without a listener operations still run and show toasts, but no finish or error callback is
     * made.
     */
    public FileOperationHelper(Context context) {
        this.mContext = context;
        this.mManager = LoadService.getDownloadManager(context);
        app = LiveStorageApplication.getInstance();
    }

    public FileOperationHelper(IOperationProgressListener listener, Context context) {
        mOperationListener = listener;
        this.mContext = context;
        this.mManager = LoadService.getDownloadManager(context);
        app = LiveStorageApplication.getInstance();
    }

    public void setFilenameFilter(FilenameFilter filter) {
        mFilter = filter;
    }

    /**
     * The dialog ignores touches outside it; a back-key cancel removes mRequestBase from the
     * application's response listeners, so this helper stops receiving that request's reply.
     */
    private void showProgress(String message) {
        progressDialog = new LiveStorageProgressDialog(mContext, false);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mRequestBase != null && app != null) {
                    app.removeResponseListener(mRequestBase);
                }
            }
        });
        progressDialog.show();

    }

    /**
     * Toasts use the application context rather than mContext; when the application instance or
     * its context is null the message is dropped without error.
     */
    private void showToast(String message) {
        if (LiveStorageApplication.getInstance() != null) {
            Context context = LiveStorageApplication.getInstance()
                    .getApplicationContext();
            if (context != null) {
                ToastUtils.show(context, message, Toast.LENGTH_SHORT);
            }
        }
    }

    private void showToast(int messageId) {
        if (LiveStorageApplication.getInstance() != null) {
            Context context = LiveStorageApplication.getInstance()
                    .getApplicationContext();
            if (context != null) {
                ToastUtils.show(context, messageId, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Clears the current request and closes the dialog if one is open; since progressDialog is
     * nulled, a second call leaves the dialog alone.
     */
    private void dismiss() {
        mRequestBase = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Creates a local folder; returns false when anything, file or folder, already has that name,
     * or when mkdir fails, for example because the parent is missing, since mkdir creates no
     * parents.
     */
    public boolean CreateFolder(String path, String name) {
        LogUtil.v(LOG_TAG, "CreateFolder >>> " + path + "," + name);
        File file = new File(Util.makePath(path, name));
        if (file.exists()) {
            return false;
        }
        return file.mkdir();
    }

    /**
     * Only fills the clipboard; nothing is sent to the server until doCopyOrMove.
     */
    public void Copy(ArrayList<FileInfo> files) {
        copyFileList(files);
    }

    /**
     * The file list travels through the application singleton, not the intent; only the operation
     * type and HomeActivity.fileCountList go as extras, so FileEditorActivity must read the list
     * back from the application.
     */
    public void startFileEditorActiviy(int type,
            ArrayList<FileInfo> files) {
        Intent intent = new Intent(mContext, FileEditorActivity.class);
        intent.putExtra(FileEditorActivity.FILEINFO_LIST_OPERATION_TYPE_KEY, type);
        LiveStorageApplication.getInstance().setFileInfoList(files);
        intent.putExtra(FileEditorActivity.FILEINFO_LIST_COUNT_KEY,
                HomeActivity.fileCountList);
        mContext.startActivity(intent);
    }

    /**
     * The confirm button has no click listener of its own; the typed name arrives through
     * textUpdate, which hands it to doCreateFolder.
     */
    public void doCreateDirectory(final String TargetDirPath) {
        new LiveStorageAlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_createfolder_title)
                .setPositiveButton(R.string.dialog_createfolder_confirm, null)
                .setNegativeButton(R.string.common_button_cancel, null)
                .enterInputMode(new LiveStorageAlertDialog.InputModeTextUpdateListener() {

                    @Override
                    public void textUpdate(final String item,
                            LiveStorageAlertDialog dialog) {
                        doCreateFolder(TargetDirPath, item);
                    }
                }, -1,
                        mContext.getString(R.string.dialog_createfolder_hint),
                        null).create().show();

    }

    /**
     * Returns false only for an empty name; when app is null nothing is sent yet true is still
     * returned. The server's answer comes back in onNewCreateDirRequestSuccess.
     */
    private boolean doCreateFolder(final String TargetDirPath,
            final String item) {
        boolean result = true;
        if (!TextUtils.isEmpty(item)) {
            NewCreateDirRequest request = new NewCreateDirRequest(
                    this);
            request.reqNewDirName = item;
            request.reqTargetDir = TargetDirPath;
            if (app != null) {
                showToast(R.string.common_toast_adding_createfoder);
                mRequestBase = request;
                app.sendRequest(request);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * A flag of 0 takes the pasting toast and anything else the moving toast; an empty list
     * returns false with no toast. All paths go into one MultipleCopyOrMoveFilesRequest whose end
     * is handled in onMultipleRequestEnd.
     */
    public boolean doCopyOrMove(String targetUrl,
            ArrayList<FileInfo> mFileInfoList, int copyOrMoveFlag) {
        if (mFileInfoList.size() != 0) {

            if (app != null) {
                int toastId = 0;
                if (copyOrMoveFlag == 0) {
                    toastId = R.string.common_toast_pasting;
                } else {
                    toastId = R.string.common_toast_moving;
                }
                showToast(toastId);
            }

            List<String> fileUrlList = new ArrayList<String>();

            for (FileInfo fileInfo : mFileInfoList) {
                fileUrlList.add(fileInfo.filePath);
            }

            MultipleCopyOrMoveFilesRequest request = new MultipleCopyOrMoveFilesRequest(
                    fileUrlList.size(), targetUrl, fileUrlList,
                    copyOrMoveFlag, this);
            request.start();

            return true;
        }
        return false;
    }

    private void sendCopyOrMoveFilesRequest(final String TargetDirPath,
            final int reqOperationType, String[] fileUrlList) {

        if (fileUrlList != null) {
            String[] reqFileUrlList = new String[fileUrlList.length];

            // save the select files URL into reqFileUrlList
            for (int i = 0; i < fileUrlList.length; i++) {
                reqFileUrlList[i] = fileUrlList[i];
            }
            // send the request to the server
            CopyOrMoveFilesRequest request = new CopyOrMoveFilesRequest(
                    this);
            request.setRequestTimeoutPeriod(-1);
            request.reqTargetDir = TargetDirPath;
            request.reqOperationType = reqOperationType;
            request.reqFileUrlList = reqFileUrlList;

            if (app != null) {
                mRequestBase = request;
                app.sendRequest(request);

                HashMap<Integer, Integer> copyOrMoveTeamMap = new HashMap<Integer, Integer>();
                copyOrMoveTeamMap.put(request.getSequenceId(),
                        -1);
                copyOrMoveTeamList.add(copyOrMoveTeamMap);
            }

        }

    }

    /**
     * True whenever the clipboard holds at least one entry, whether it was filled by Copy or
     * StartMove.
     */
    public boolean canPaste() {
        return mCurFileNameList.size() != 0;
    }

    /**
     * Copies the files into the clipboard only when no move is already running.
     */
    public void StartMove(ArrayList<FileInfo> files) {
        if (!mMoving) {
            mMoving = true;
            copyFileList(files);
        }
    }

    public boolean isMoveState() {
        return mMoving;
    }

    // check the path whether is going to paste or move to its child directory
    public boolean canMove(String path) {
        // Only folder entries are checked: if the target lies within any clipboard folder, as
        // judged by Util.containsPath, the paste or move is refused; plain files never block it.
        for (FileInfo fileInfo : mCurFileNameList) {
            if (fileInfo.fileType == FileInfo.FOLDER_TYPE) {
                if (Util.containsPath(fileInfo.filePath, path)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void clear() {
        synchronized (mCurFileNameList) {
            mCurFileNameList.clear();
        }

    }

    /**
     * Returns true only when a move was in progress and targetDir is non-empty; once the flag was
     * set it is cleared either way, so an empty target still ends move mode but reports false.
     */
    public boolean EndMove(String targetDir) {
        boolean result = false;
        if (mMoving) {
            mMoving = false;
            if (!TextUtils.isEmpty(targetDir)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the clipboard list itself, so changes the caller makes to it change the clipboard.
     */
    public ArrayList<FileInfo> getFileList() {
        return mCurFileNameList;
    }

    @SuppressWarnings("rawtypes")
    private void asnycDownTemExecute(Runnable task, FileInfo fileInfo,
            String filePath) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                synchronized (mCurFileNameList) {
                    task.run();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (mOperationListener != null) {
                    mOperationListener.onDownLoadFinish(fileInfo, filePath);
                }
            }

        }.execute();
    }

    /**
     * Matches filePath ignoring case, so "/A/b.txt" and "/a/B.TXT" count as the same selection.
     */
    public boolean isFileSelected(String path) {
        synchronized (mCurFileNameList) {
            Iterator<FileInfo> iterator = mCurFileNameList.iterator();
            while (iterator.hasNext()) {
                FileInfo temp = iterator.next();
                if (temp.filePath.equalsIgnoreCase(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For files the text after the last dot is hidden while editing and added back on confirm:
     * "photo.jpg" is shown as "photo" and typing "trip" sends "trip.jpg". Folders and names
     * without a dot are edited whole, so a folder "v1.2" keeps its dot.
     */
    public void doRename(final FileInfo fileInfo) {
        final String fileName = fileInfo.fileName;
        String editMessage = fileName;
        if (fileInfo.fileType != FileInfo.FOLDER_TYPE) {
            if (fileName.lastIndexOf(".") != -1) {
                editMessage = fileName.substring(0, fileName.lastIndexOf("."));
            }
        }
        new LiveStorageAlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_rename_title)
                .setPositiveButton(R.string.common_button_confirm, null)
                .setNegativeButton(R.string.common_button_cancel, null)
                .enterInputMode(new LiveStorageAlertDialog.InputModeTextUpdateListener() {

                    @Override
                    public void textUpdate(final String item,
                            LiveStorageAlertDialog dialog) {
                        // Empty input sends nothing and shows no toast; the reply to a sent rename
                        // arrives in onReNameFileSuccess.
                        if (fileInfo != null && !TextUtils.isEmpty(item)) {
                            ReNameFileRequest request = new ReNameFileRequest(
                                    FileOperationHelper.this);
                            request.reqFileUrl = fileInfo.filePath;
                            String exp = "";
                            // keep the original extension, if the file has one
                            if (fileInfo.fileType != FileInfo.FOLDER_TYPE
                                    && fileName.lastIndexOf(".") != -1) {
                                exp = fileName.substring(
                                        fileName.lastIndexOf("."),
                                        fileName.length());
                            }
                            request.reqNewFileName = item + exp;

                            if (app != null) {
                                showToast(R.string.common_toast_renaming);
                                mRequestBase = request;
                                app.sendRequest(request);
                            }
                        }
                    }
                }, -1,
                        mContext.getString(R.string.dialog_rename_title),
                        editMessage).create().show();
    }

    /**
     * Counts the valid entries first: a folder adds its size field to fileCount, a file adds one
     * to fileCount and its size to sizeCount, so only plain files are weighed against local free
     * space.
     */
    public boolean loadDown(final List<FileInfo> files) {
        boolean result = false;

        if (files != null) {
            long fileCount = 0; // counting files which user selected
            long sizeCount = 0; // counting these files'size which user selected
            for (FileInfo fileInfo : files) {
                if (fileInfo != null && fileInfo.fileName != null
                        && !TextUtils.isEmpty(fileInfo.filePath)) {
                    if (fileInfo.fileType == FileInfo.FOLDER_TYPE) {
                        fileCount += fileInfo.size;
                    } else {
                        fileCount++;
                        sizeCount += fileInfo.size;
                    }
                }
            }

            // Example: files of 300 and 500 bytes give sizeCount 800; with 700 bytes free the
            // alert is shown and false returned before anything is queued. When getSDCardInfo
            // returns null the check is skipped.
            if (Util.getSDCardInfo() != null
                    && Util.getSDCardInfo().free < sizeCount) {
                new LiveStorageAlertDialog.Builder(mContext)
                        .setMessage(R.string.dialog_message_free_disk_space_alert)
                        .setTitle(R.string.dialog_error_title)
                        .setPositiveButton(R.string.common_button_confirm, null)
                        .create().show();
                return result;
            }

            // Queuing runs on a plain thread; folders start a paged listing at index 0 with the
            // prefixes from getLoaclPathList, and files go straight to addDownTask with no
            // startDir, so they land at the top of the download folder.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (FileInfo fileInfo : files) {
                        if (fileInfo != null && fileInfo.fileName != null
                                && !TextUtils.isEmpty(fileInfo.filePath)) {
                            if (fileInfo.fileType == FileInfo.FOLDER_TYPE) {
                                LogUtil.d("glg", "fileInfo :" + fileInfo.filePath);

                                startSendGetFilesRequest(
                                        fileInfo.filePath,
                                        getLoaclPathList(fileInfo.filePath,
                                                fileInfo.fileName), 0);
                            } else {
                                addDownTask(fileInfo, null);
                            }
                        }
                    }
                }
            }).start();

            // The toast depends on fileCount, not on what was queued: a selection made only of
            // folders whose size is 0 shows the empty-folder toast, although their listing
            // requests have already been started.
            if (fileCount > 0) {
                showToast(R.string.common_toast_downloading);

                LoadManager manager = LoadService
                        .getDownloadManager(mContext);

                if (manager != null) {
                    manager.clearDownloadFlag();
                }
            } else {
                showToast(R.string.common_error_donot_download_emptyfolder);
            }

            // True means the work was started, not that any download finished.
            result = true;
        }

        return result;
    }

    /**
     * Handles one page of a remote listing: subfolders start their own paged listing with the same
     * prefixes, and each file has the first matching prefix stripped so the rest becomes its local
     * subpath. With prefixes {"/srv/x"} the file "/srv/x/Pics/a.jpg" gets startDir "/Pics/a.jpg";
     * with no match startDir stays null and the file goes to the download root by name.
     */
    private boolean loadDownDir(final List<FileInfo> files, String[] startDirPath) {
        boolean result = false;

        if (files != null) {
            for (FileInfo fileInfo : files) {
                if (fileInfo != null && fileInfo.fileName != null
                        && fileInfo.filePath != null) {
                    if (fileInfo.fileType == FileInfo.FOLDER_TYPE) {
                        LogUtil.d("glg", "fileInfo :" + fileInfo.filePath);

                        startSendGetFilesRequest(fileInfo.filePath,
                                startDirPath, 0);

                    } else {

                        String filePath = fileInfo.filePath;
                        String startDir = null;

                        for (int i = 0; i < startDirPath.length; i++) {
                            if (filePath.startsWith(startDirPath[i])) {
                                startDir = filePath
                                        .substring(startDirPath[i].length());
                                break;
                            }
                        }

                        addDownTask(fileInfo, startDir);

                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Picks the prefixes later stripped from file paths so a downloaded folder keeps its own name
     * locally. Candidate roots are the auto-backup dir followed by every extra backup dir. When
     * dirPath lies below a root with a non-empty remainder, the folder's parent part is appended
     * to each root: roots {"/B","/E"}, dirPath "/B/x/Pics", dirName "Pics" give path "/x/Pics",
     * parent "/x" and {"/B/x","/E/x"}. Otherwise the single prefix is dirPath's parent, so
     * "/data/Pics" gives "/data". The substring arithmetic needs dirPath to end with "/" +
     * dirName.
     */
    private String[] getLoaclPathList(String dirPath, String dirName) {
        ServerInfo serverInfo = LiveStorageApplication.getInstance()
                .getServerInfo();
        String backupPath = serverInfo.serverAutoBackupDir;
        String[] arrayBackupPaths = serverInfo.serverExpBackupDir;

        String[] startDirPaths = { backupPath };

        if (arrayBackupPaths != null) {
            startDirPaths = new String[arrayBackupPaths.length + 1];
            startDirPaths[0] = backupPath;
            for (int i = 0; i < arrayBackupPaths.length; i++) {
                startDirPaths[i + 1] = arrayBackupPaths[i];
            }
        }

        String path = null;
        for (int i = 0; i < startDirPaths.length; i++) {
            if (dirPath.startsWith(startDirPaths[i])) {
                path = dirPath.substring(startDirPaths[i].length());
                break;
            }
        }

        if (path == null || "".equals(path)) {
            String dirSuffix = "/" + dirName;

            String parentPath = dirPath.substring(0,
                    (dirPath.length() - dirSuffix.length()));

            startDirPaths = new String[1];

            startDirPaths[0] = parentPath;

        } else {

            String dirSuffix = "/" + dirName;

            String parentPath = path.substring(0,
                    (path.length() - dirSuffix.length()));

            String[] dealPathList = new String[startDirPaths.length];
            for (int i = 0; i < startDirPaths.length; i++) {
                dealPathList[i] = startDirPaths[i] + parentPath;
            }
            startDirPaths = dealPathList;

        }

        return startDirPaths;
    }

    /**
     * Asks for 20 entries of TargetDir from startIndex; startDirPath rides along in the request so
     * onSpecifiedDirAllFileGeted can pass it back to loadDownDir. The request also becomes
     * mRequestBase.
     */
    private void startSendGetFilesRequest(String TargetDir,
            String[] startDirPath, int startIndex) {
        GetSpecifiedDirAllFileRequest request = new GetSpecifiedDirAllFileRequest(
                FileOperationHelper.this);
        request.reqTargetDir = TargetDir;
        request.startDirPath = startDirPath;
        request.reqStartIndex = startIndex;
        request.reqCount = 20;

        if (app != null) {
            mRequestBase = request;
            app.sendRequest(request);

        }
    }

    /**
     * The local target is the download folder + "/" + file name, or the download folder +
     * startDir, which already starts with "/" because it is the remainder of a remote path.
     */
    private void addDownTask(FileInfo fileInfo, String startDir) {
        NetUtils.getServiceUUID();

        String path = null;

        if (startDir == null) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/LiveStorage/download" + "/" + fileInfo.fileName;
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/LiveStorage/download" + startDir;
        }

        String downloadDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/LiveStorage/download";
        // Names and subpaths come from the server, so any path that resolves outside the download
        // folder is logged and not queued.
        if (!isInsideDir(downloadDir, path)) {
            LogUtil.e(LOG_TAG, "Invalid local path: " + path);
            return;
        }

        // A database error while queuing is logged and only this file is skipped; the other files
        // keep going.
        try {
            mManager.addNewDownload(fileInfo.filePath, fileInfo.fileName, path,
                    fileInfo.size, true, fileInfo.thumbnailUrl, null);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }

    }

    /**
     * Both paths are made canonical, which resolves ".", ".." and links, before the prefix test.
     * The appended separator stops a sibling such as ".../download2/a" from matching base
     * ".../download", and the base folder itself also fails the test. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the delete button starts the work through startDelete; cancel just closes the dialog.
     */
    public void doDelete(final ArrayList<FileInfo> selectedFileList) {
        LiveStorageAlertDialog alertDialog = new LiveStorageAlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_deletefile_title)
                .setMessage(R.string.dialog_deletefile_message)
                .setPositiveButton(R.string.common_button_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int whichButton) {

                                /* User clicked OK so do some stuff */
                                startDelete(selectedFileList);

                            }
                        })
                .setNegativeButton(R.string.common_button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        }).create();

        alertDialog.show();
    }

    /**
     * A null list returns false; an empty list still toasts and starts a batch of size 0. The
     * result is reported through onMultipleRequestEnd, not through onDeleteFilesRequestSuccess.
     */
    public boolean startDelete(ArrayList<FileInfo> fileInfoList) {
        boolean result = false;
        if (fileInfoList != null) {

            List<String> fileUrlList = new ArrayList<String>();

            for (FileInfo fileInfo : fileInfoList) {
                fileUrlList.add(fileInfo.filePath);
            }

            showToast(R.string.common_toast_deleting);

            MultipleDeleteFilesRequest request = new MultipleDeleteFilesRequest(
                    fileInfoList.size(), fileUrlList, this);
            request.start();

            result = true;
        }
        return result;

    }

    private void sendDeleteFilesRequest(String[] fileUrlList) {
        if (fileUrlList != null) {
            String[] reqFileUrlList = new String[fileUrlList.length];

            for (int i = 0; i < fileUrlList.length; i++) {
                reqFileUrlList[i] = fileUrlList[i];
            }

            LogUtil.d("delete", "----------------------------------------");
            for (int i = 0; i < reqFileUrlList.length; i++) {
                LogUtil.d("delete", i + "reqFileUrls : " + reqFileUrlList[i]);
            }
            LogUtil.d("delete", "----------------------------------------");

            DeleteFilesRequest request = new DeleteFilesRequest(
                    this);
            request.setRequestTimeoutPeriod(-1);
            request.reqFileUrlList = reqFileUrlList;
            if (app != null) {
                mRequestBase = request;
                app.sendRequest(request);

                HashMap<Integer, Integer> deleteTeamMap = new HashMap<Integer, Integer>();
                deleteTeamMap.put(request.getSequenceId(), -1);
                deleteTeamList.add(deleteTeamMap);
            }

        }

    }

    /**
     * Replaces the whole clipboard under the list lock, so a copy after a move forgets the earlier
     * selection.
     */
    private void copyFileList(ArrayList<FileInfo> files) {
        synchronized (mCurFileNameList) {
            mCurFileNameList.clear();
            for (FileInfo fileInfo : files) {
                mCurFileNameList.add(fileInfo);
            }
        }
    }

    /**
     * A null file reports onDownLoadError at once with no dialog; otherwise the dialog stays open
     * until the task's onPostExecute dismisses it.
     */
    public void loadDownTem(FileInfo fileInfo) {
        if (fileInfo == null) {
            if (mOperationListener != null) {
                mOperationListener.onDownLoadError();
            }
        } else {
            showProgress(mContext.getString(R.string.common_loading_data));
            LoadDownTemAsycTask task = new LoadDownTemAsycTask();
            task.execute(fileInfo);
        }
    }

    /**
     * Creates any missing parent folders and an empty file, then requests the URL from
     * NetUtils.getDownloadUrl with the application's load token in the X-Client-Token header, and
     * copies the body over any earlier content in 8 KiB chunks. Only the connect timeout (10 s) is
     * set. Returns true only after every byte is copied; any caught exception leaves false.
     */
    private boolean loadTem(String sourceUrl, String fileLocalPath,
            long lastEditTime) {
        boolean result = false;

        try {
            File filepath = new File(fileLocalPath);
            if (!filepath.exists()) {
                File dirfile = filepath.getParentFile();
                // When mkdirs fails no file is created here, and the FileOutputStream below then
                // throws FileNotFoundException, which is caught and yields false.
                if (dirfile.exists() || dirfile.mkdirs()) {
                    filepath.createNewFile();
                }
            }

            String downloadUrl = NetUtils.getDownloadUrl(sourceUrl);
            LogUtil.d("glg", "downloadUrl : " + downloadUrl);

            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("X-Client-Token",
                    LiveStorageApplication.getInstance().getLoadToken());
            connection.setConnectTimeout(10000);
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            FileOutputStream out = new FileOutputStream(filepath);

            byte[] buffer = new byte[8 * 1024];
            int len = 0;
            // read returns -1 at end of stream, so the loop ends there.
            while ((len = in.read(buffer)) > 0) {
                synchronized (out) {
                    out.write(buffer, 0, len);
                }
            }
            in.close();
            out.close();
            result = true;

        } catch (MalformedURLException e) {
            LogUtil.e(LOG_TAG, "Download is  failure\n" + e.toString());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            LogUtil.e(LOG_TAG, "URL is not exist\n" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "IO is exception\n" + e.toString());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            LogUtil.e(LOG_TAG, e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An errorCode of -4 selects the timeout toast and any other code the interruption toast; this
     * handler shows a toast only and does not call the listener.
     */
    @Override
    public void onRequestError(RequestBase request) {

        if (request.errorCode == -4) {
            showToast(R.string.common_error_network_timeout);
        } else {
            showToast(R.string.common_error_network_interrupt);
        }
    }

    /**
     * Stores the result in the map with this sequence id and tracks min and max of its values,
     * both starting at 0. Success needs every value in the matching maps to be 0: values {0, -2}
     * give min -2 and the fail toast. When no map matches, min and max stay 0 and success is
     * reported.
     */
    @Override
    public void onDeleteFilesRequestSuccess(DeleteFilesRequest request) {
        LogUtil.d("guo", "DeleteFilesRequestSuccess " + request.repResult);

        int min = 0;
        int max = 0;

        for (HashMap<Integer, Integer> map : deleteTeamList) {
            if (map.containsKey(request.getSequenceId())) {
                map.put(request.getSequenceId(), request.repResult);

                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    if (entry.getValue() < min) {
                        min = entry.getValue();
                    }
                    if (entry.getValue() > max) {
                        max = entry.getValue();

                    }

                }
            }
        }
        if (max == 0 && min == 0) {
            showToast(R.string.common_toast_deleted);
            if (mOperationListener != null) {
                mOperationListener.onRequestFinish(request);
            }
        } else {
            showToast(R.string.common_toast_delete_fail);

            if (mOperationListener != null) {
                mOperationListener.onRequestError(request);
            }
        }
    }

    /**
     * Result 0 is success; -13 has its own path-length toast and every other value the generic
     * rename-fail toast, followed by onRequestError.
     */
    @Override
    public void onReNameFileSuccess(ReNameFileRequest request) {
        if (request.repResult == 0) {
            LogUtil.d("FileOperation", "ReNameFileRequest ok");

            showToast(R.string.common_toast_renamed);

            if (mOperationListener != null) {
                mOperationListener.onRequestFinish(request);
            }
        } else {
            if (request.repResult == -13) {
                showToast(R.string.common_toast_target_path_over_length_alert);
            } else {
                showToast(R.string.common_toast_rename_fail);
            }

            if (mOperationListener != null) {
                mOperationListener.onRequestError(request);
            }
        }
    }

    /**
     * Closes the dialog first, then uses the same min and max scan as delete; a -10 anywhere in
     * the matching map also adds a space alert dialog after the fail toast.
     */
    @Override
    public void onCopyOrMoveFilesRequestSuccess(CopyOrMoveFilesRequest request) {

        dismiss();

        int min = 0;
        int max = 0;
        int errorCode = 0;
        for (HashMap<Integer, Integer> map : copyOrMoveTeamList) {
            if (map.containsKey(request.getSequenceId())) {
                map.put(request.getSequenceId(), request.repResult);

                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    if (entry.getValue() < min) {
                        min = entry.getValue();
                    }
                    if (entry.getValue() > max) {
                        max = entry.getValue();

                    }

                    if (entry.getValue() == -10) {
                        errorCode=-10;
                    }

                }
            }
        }
        // reqOperationType 0 takes the paste messages, any other value the move messages.
        if (max == 0 && min == 0) {
            if (request.reqOperationType == 0) {
                showToast(R.string.common_toast_pasted);
            } else {
                showToast(R.string.common_toast_moved);
            }

            if (mOperationListener != null) {
                mOperationListener.onRequestFinish(request);
            }

        } else {
            if (request.reqOperationType == 0) {
                showToast(R.string.common_toast_paste_fail);
                if (errorCode == -10) {
                    new LiveStorageAlertDialog.Builder(mContext)
                            .setMessage(
                                    R.string.dialog_message_copy_disk_space_alert)
                            .setTitle(R.string.dialog_error_title)
                            .setPositiveButton(R.string.common_button_confirm, null)
                            .create().show();
                }
            } else {
                showToast(R.string.common_toast_move_fail);
                if (errorCode == -10) {
                    new LiveStorageAlertDialog.Builder(mContext)
                            .setMessage(
                                    R.string.dialog_message_move_disk_space_alert)
                            .setTitle(R.string.dialog_error_title)
                            .setPositiveButton(R.string.common_button_confirm, null)
                            .create().show();
                }
            }

            if (mOperationListener != null) {
                mOperationListener.onRequestError(request);
            }
        }
    }

    /**
     * Same result mapping as rename: 0 succeeds, -13 gets the path-length toast, other values the
     * generic create-folder fail toast.
     */
    @Override
    public void onNewCreateDirRequestSuccess(NewCreateDirRequest request) {
        dismiss();

        if (request.repResult == 0) {
            showToast(R.string.common_toast_added_createfoder);

            if (mOperationListener != null) {

                mOperationListener.onRequestFinish(request);
            }
        } else {
            if (request.repResult == -13) {
                showToast(R.string.common_toast_target_path_over_length_alert);
            } else {
                showToast(R.string.common_toast_add_createfoder_fail);
            }
            LogUtil.d("FileOperation", "NewCreateDirRequest fail");

            if (mOperationListener != null) {
                mOperationListener.onRequestError(request);
            }
        }

    }

    @Override
    public void onSpecifiedDirAllFileGeted(GetSpecifiedDirAllFileRequest request) {
        // Any non-empty page asks for the next one at reqStartIndex + 20 before this page is
        // handled; paging ends at the first empty page. For 45 entries, pages start at 0, 20 and
        // 40, and the request at 60 comes back empty. A failed page is only logged, so the rest of
        // that folder is skipped.
        if (request.repResult == 0) {
            List<FileInfo> repFileInfoList = request.repFileInfoList;

            if (repFileInfoList.size() > 0) {

                // request the next page of this directory
                startSendGetFilesRequest(request.reqTargetDir,
                        request.startDirPath, request.reqStartIndex
                                + 20);

            }

            for (FileInfo info : repFileInfoList) {
                LogUtil.d("FileOperation", info.toString());
            }

            // Passes the original prefixes through unchanged, so every nested file is placed
            // relative to the same local root.
            loadDownDir(repFileInfoList, request.startDirPath);

        } else {
            LogUtil.d("glg", "GetSpecifiedDirAllFileRequest error");
        }
    }

    /**
     * Progress is only logged; the listener is not told.
     */
    @Override
    public void onMultipleRequestProgress(double percent, RequestBase request) {
        LogUtil.d("glg", "onMultipleRequestProgress");

    }

    /**
     * Called when a batch ends. A delete counts as done only when success is true and repResult is
     * 0. For copy or move, reqOperationType picks the paste or move wording; -10 shows the
     * matching space alert dialog instead of a toast, -13 the path-length toast, and other values
     * the generic fail toast, after which onRequestError is called.
     */
    @Override
    public void onMultipleRequestEnd(boolean success, RequestBase request) {

        LogUtil.d("glg", "onMultipleRequestEnd");
        if (request instanceof DeleteFilesRequest) {
            if (success && ((DeleteFilesRequest) request).repResult == 0) {
                showToast(R.string.common_toast_deleted);
                if (mOperationListener != null) {
                    mOperationListener.onRequestFinish(request);
                }
            } else {
                showToast(R.string.common_toast_delete_fail);

                LogUtil.d("gang", "repResult:"
                        + ((DeleteFilesRequest) request).repResult);
                if (mOperationListener != null) {
                    mOperationListener.onRequestError(request);
                }
            }
        } else if (request instanceof CopyOrMoveFilesRequest) {

            if (((CopyOrMoveFilesRequest) request).repResult == 0 && success) {
                if (((CopyOrMoveFilesRequest) request).reqOperationType == 0) {
                    showToast(R.string.common_toast_pasted);
                } else {
                    showToast(R.string.common_toast_moved);
                }

                if (mOperationListener != null) {
                    mOperationListener.onRequestFinish(request);
                }
            } else {
                if (((CopyOrMoveFilesRequest) request).reqOperationType == 0) {
                    LogUtil.d("gang",
                            "repResult:"
                                    + ((CopyOrMoveFilesRequest) request).repResult);
                    if (((CopyOrMoveFilesRequest) request).repResult == -10) {
                        new LiveStorageAlertDialog.Builder(mContext)
                                .setMessage(
                                        R.string.dialog_message_copy_disk_space_alert)
                                .setTitle(R.string.dialog_error_title)
                                .setPositiveButton(
                                        R.string.common_button_confirm, null)
                                .create().show();
                    } else if (((CopyOrMoveFilesRequest) request).repResult == -13) {
                        showToast(R.string.common_toast_target_path_over_length_alert);
                    } else {
                        showToast(R.string.common_toast_paste_fail);
                    }
                } else {
                    LogUtil.d("gang",
                            "repResult:"
                                    + ((CopyOrMoveFilesRequest) request).repResult);
                    if (((CopyOrMoveFilesRequest) request).repResult == -10) {
                        new LiveStorageAlertDialog.Builder(mContext)
                                .setMessage(
                                        R.string.dialog_message_move_disk_space_alert)
                                .setTitle(R.string.dialog_error_title)
                                .setPositiveButton(
                                        R.string.common_button_confirm, null)
                                .create().show();
                    } else if (((CopyOrMoveFilesRequest) request).repResult == -13) {
                        showToast(R.string.common_toast_target_path_over_length_alert);
                    } else {
                        showToast(R.string.common_toast_move_fail);
                    }
                }

                if (mOperationListener != null) {
                    mOperationListener.onRequestError(request);
                }
            }
        }

    }
}
