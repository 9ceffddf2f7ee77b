/*
 * Connects a file-list screen to the file operations on a storage server: it wires list clicks and
 * a bottom action bar, tracks the current folder and a breadcrumb of folders entered, and forwards
 * copy, move, delete, rename, download and details actions to FileOperationHelper. Navigation
 * updates mCurrentPath and mDirLevelList together and then asks the listener to reload that path.
 * Server replies come back through onRequestFinish, onRequestError and
 * onSpecifiedDirDetailedGeted, which close or refresh the screen and re-enable the bar. The string
 * "ROOT" is used as the top-level path, and several actions are disabled or ignored there.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.fragment.AllFilesFragment;
import com.lenovo.livestorage.load.FileUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.CopyOrMoveFilesRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedDirDetailedRequest;
import com.lenovo.livestorage.server.request.ReNameFileRequest;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.view.ActionBottomBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 此类作为各个界面或者Activity与用户多数交互的处理。建议创建本类的类都实现IFileInteractionListener
 */
public class FileViewInteractionHub implements FileOperationHelper.IOperationProgressListener,
        GetSpecifiedDirDetailedRequest.GetSpecifiedDirDetailedRequestListener {
    private static final String LOG_TAG = "FileViewInteractionHub";

    private Context mContext;

    /**
     * Screen that owns the list; it supplies views, items, the checked files and the copy/move
     * state, and performs reloads.
     */
    private IFileInteractionListener mFileViewListener;

    private FileSortHelper mFileSortHelper;

    private FileOperationHelper mFileOperationHelper;

    /**
     * Bottom bar items are keyed by the integer tags given in initBottomBar: 0 copy, 1 move, 2
     * delete, 7 download, 3 rename, 4 details, 5 paste, 6 cancel.
     */
    private ListView mFileListView;
    
    private ActionBottomBar mBottomBar;

    // 当前所在的目录
    private String mCurrentPath;

    // 点击单项时前一级目录的路径
    private String mNextDirPath;

    private int mListViewContextMenuSelectedItem;

    // 进入文件夹的目录层级
    public List<FileInfo> mDirLevelList = new ArrayList<FileInfo>();

    /** 是否为选择复制/移动位置的界面 */
    private boolean isEditorActivity = false;

    private int index;

    /**
     * First folder entered directly below mRoot; going up from it jumps straight back to mRoot
     * instead of taking the file parent, because the root may be "ROOT", which is not a real
     * parent path.
     */
    private String mSecondLevelPath;
    
    private String mRoot;

    private LiveStorageProgressDialog progressDialog;
    
    /**
     * Last details request sent, kept so that cancelling the progress dialog can detach its
     * listener.
     */
    private RequestSessionBase mRequestBase;

    /**
     * setup() runs last because it reads mFileViewListener, mContext and isEditorActivity, which
     * are all assigned first.
     */
    public FileViewInteractionHub(IFileInteractionListener fileViewListener, boolean isEditorActivity, ClientInfo info) {
        assert (fileViewListener != null);
        mFileViewListener = fileViewListener;
        mContext = mFileViewListener.getContext();
        mFileOperationHelper = new FileOperationHelper(this, mContext);
        mFileSortHelper = new FileSortHelper();
        fileNames = FileUtil.getFileNames(mContext);
        mRecentUpLoadFileDao = RecentUpLoadFileDao.getInstance(mContext);
        this.isEditorActivity = isEditorActivity;
        clientInfo = info;
        app = LiveStorageApplication.getInstance();
        setup();
    }

    //获得LiveStorageApplication实例
    private LiveStorageApplication app;
    
    //新上传的文件名称集合
    private List<String> fileNames;
    
    private RecentUpLoadFileDao mRecentUpLoadFileDao;
    
    private ClientInfo clientInfo;
    
    /**
     * Only the operation helper and the application are set here; the listener, bottom bar and
     * list view stay unset, so the navigation and bar methods need an instance made with the other
     * constructor.
     */
    public FileViewInteractionHub(Context context) {
    	this.mContext = context;
    	mFileOperationHelper = new FileOperationHelper(this, context);
    	app = LiveStorageApplication.getInstance();
    }

    /**
     * Cancelling the dialog removes the listener of mRequestBase so a late reply no longer reaches
     * this screen.
     */
    private void showProgress(String tips) {
        progressDialog = new LiveStorageProgressDialog(mContext, false);
        progressDialog.setMessage(tips);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mRequestBase != null) {
                    if (mFileViewListener != null) {
                        mFileViewListener.removeResponseListener(mRequestBase);
                    }
                }
            }
        });
        progressDialog.show();
    }

    public void sortCurrentList() {
        mFileViewListener.sortCurrentList(mFileSortHelper);
    }

    public ArrayList<FileInfo> getSelectedFileList() {
        return mFileViewListener.getCheckFiles();
    }

    public boolean canPaste() {
        return mFileOperationHelper.canPaste();
    }

    public FileInfo getItem(int pos) {
        return mFileViewListener.getItem(pos);
    }

    public boolean isInSelection() {
        return mFileViewListener.getCheckFiles().size() > 0;
    }

    private void setup() {
        // initBottomBar must come first: setupFileListView shows and configures mBottomBar in the
        // editor case.
        initBottomBar();// 标准的底部菜单栏
        setupFileListView();
    }

    /* 按返回键时，返回上一层 */
    public boolean onOperationUpLevel() {
        // The listener gets the first chance to handle going back; only when it returns false does
        // this method step up a folder itself. Example: root "ROOT", second level "/a", current
        // "/a/b" goes to "/a", then to "ROOT", and a further call returns false so the caller can
        // close the screen.
        boolean ret = mFileViewListener.onOperation(3);
        if (!ret) {
        	if (!mRoot.equals(mCurrentPath)) {
        		if (mCurrentPath.equals(mSecondLevelPath)) {
    				mCurrentPath = mRoot;
    			} else {
    				mCurrentPath = new File(mCurrentPath).getParent();
    			}
    			LogUtil.d("glg", "mSecondLevelPath : "+mSecondLevelPath);
    			LogUtil.d("glg", "RootPath : "+mRoot);
    			LogUtil.d("glg", "CurrentPath : "+mCurrentPath);

                if (mDirLevelList.size() > 0) {
                    mDirLevelList.remove(mDirLevelList.size() - 1);
                }
                refreshFileList();
            } else {
                return false;
            }
        }
        return true;
    }


    public void setDirLevelList(List<FileInfo> list) {
        mDirLevelList = list;
    }

    public List<FileInfo> getDirLevelList() {
        return mDirLevelList;
    }

    /**
     * Builds one display name per breadcrumb entry. An entry sitting directly under the server
     * auto-backup folder or any extra backup folder, and whose name equals a client id, shows that
     * client's name. Example: auto-backup folder "/bk", entry path "/bk/c1" and name "c1", client
     * id "c1" gives the client's name. Any other entry keeps its file name, and a null entry gives
     * "".
     */
    public String[] getNameList() {
        List<ClientInfo> clientsInfo = ClientInfosHelper.getInstance().getClientsInfo();
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        int len = mDirLevelList.size();

        String[] nameList = new String[len];

        for (int i = 0; i < len; i++) {
            if (mDirLevelList.get(i) != null && mDirLevelList.get(i).filePath != null && clientsInfo != null && serverInfo != null) {
                boolean isReplaceNameSucceed = false;
                boolean isUrlOfSpecicalPathExsit = false;

                String serverAutoBackupDir = serverInfo.serverAutoBackupDir;
                String[] serverExpBackupDir = serverInfo.serverExpBackupDir;
                if (mDirLevelList.get(i).filePath.equals(serverAutoBackupDir + "/" + mDirLevelList.get(i).fileName)) {
                    isUrlOfSpecicalPathExsit = true;
                }
                if (!isUrlOfSpecicalPathExsit && serverExpBackupDir != null) {
                    for (int j = 0; j < serverExpBackupDir.length; j++) {
                        if (mDirLevelList.get(i).filePath.equals(serverExpBackupDir[j] + "/" + mDirLevelList.get(i).fileName)) {
                            isUrlOfSpecicalPathExsit = true;
                            break;
                        }
                    }
                }
                if (isUrlOfSpecicalPathExsit) {
                    for (ClientInfo clientInfo : clientsInfo) {
                        if (mDirLevelList.get(i).fileName.equals(clientInfo.id)) {
                            nameList[i] = clientInfo.clientName;
                            isReplaceNameSucceed = true;
                            break;
                        }
                    }
                }
                if (!isReplaceNameSucceed) {
                    nameList[i] = mDirLevelList.get(i).fileName;
                }
            } else if (mDirLevelList.get(i) != null && mDirLevelList.get(i).filePath != null) {
                nameList[i] = mDirLevelList.get(i).fileName;
            } else if (mDirLevelList.get(i) != null) {
                nameList[i] = mDirLevelList.get(i).fileName;
            } else {
                nameList[i] = "";
            }
        }
        return nameList;
    }

    /* 新建文件夹 */
    public void onOperationCreateFolder() {
        mFileOperationHelper.doCreateDirectory(mCurrentPath);
    }

    /* 搜索 */
    public void onOperationSearch() {

    }

    /* 排序 */
    public void onSortChanged(FileSortHelper.SortMethod sortMethod) {
        // The list is re-sorted only when the method actually changes, so picking the current
        // method again costs nothing.
        if (mFileSortHelper.getSortMethod() != sortMethod) {
            mFileSortHelper.setSortMethog(sortMethod);
            sortCurrentList();
        }
    }

    /* 复制 */
    public void onOperationCopy() {
        ArrayList<FileInfo> files = getSelectedFileList();
        onOperationCopy(files);
    }

    /**
     * The caller reads the file list before stopEdit runs, so the selection passed on is taken
     * before edit mode ends.
     */
    public void onOperationCopy(ArrayList<FileInfo> files) {
        stopEdit();
        mFileOperationHelper.startFileEditorActiviy(MultipleCopyOrMoveFilesRequest.COPY_TYPE, files);
    }
    
    /* 移动 */
    public void onOperationMove() {
        ArrayList<FileInfo> files = getSelectedFileList();
        mFileOperationHelper.startFileEditorActiviy(MultipleCopyOrMoveFilesRequest.MOVE_TYPE, files);
        stopEdit();
    }

    public void refreshFileList() {
    	LogUtil.d("Home", "refreshFileList");
    	// A null path falls back to "ROOT". At "ROOT" the bar enables copy, download, details and
    	// cancel; elsewhere paste is enabled too.
    	if (mCurrentPath == null) {
    		mCurrentPath = "ROOT";
		}
    	if ("ROOT".equals(getCurrentPath())) {
            mBottomBar.setEnableItems(0, 7, 4, 6);
        } else {
            mBottomBar.setEnableItems(0, 7, 5, 4, 6);
        }
    	mFileViewListener.onRefreshFileList(mCurrentPath);
    }

    /* 下载 */
    public void onOperationDownLoad() {
        ArrayList<FileInfo> files = getSelectedFileList();
        mFileOperationHelper.loadDown(files);
    }
    
    /* 重命名 */
    public void onOperationRename() {
        // Needs at least one checked file; only the first one is renamed.
        if (mListViewContextMenuSelectedItem == -1 || getSelectedFileList().size() == 0) {
            return;
        }
        FileInfo fileInfo = getSelectedFileList().get(0);
        mFileOperationHelper.doRename(fileInfo);
    }

    /**
     * Clears the helper's pending state and any move in progress, leaves edit mode and hides the
     * bar.
     */
    public void stopEdit() {
        mFileOperationHelper.clear();
        mFileOperationHelper.EndMove(null);
        mFileViewListener.setEdit(false);
        mBottomBar.setVisibility(View.GONE);
    }

    /**
     * Paste becomes available together with cancel; otherwise cancel is the only enabled item.
     * mBottomBar is null-checked because it exists only after setup().
     */
    public void changePasteStatus(boolean canPaste) {
    	if (mBottomBar != null) {
			if (canPaste) {
				mBottomBar.setEnableItems(5, 6);
			} else {
				mBottomBar.setEnableItems(6);
			}
		}
    }

    private void notifyFileSystemChanged(String path) {
        // A directory triggers a media-mounted broadcast to the media scanner receiver covering
        // all external storage; a single file is sent a scan-file broadcast for just that path. A
        // null path sends nothing.
        if (path != null) {
            File file = new File(path);
            Intent intent = null;
            if (file.isDirectory()) {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
                LogUtil.v(LOG_TAG, "directory changed, send broadcast:" + intent.toString());
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(path)));
                LogUtil.v(LOG_TAG, "file changed, send broadcast:" + intent.toString());
            }
            mContext.sendBroadcast(intent);
        }
    }

    /* 删除文件 */
    public void onOperationDelete() {
        mFileOperationHelper.doDelete(mFileViewListener.getCheckFiles());
    }
    
    /* 详情 */
    public void onOperationInfo() {
        // Folders go to showDetailsDialog, which asks the server for the size; the five known file
        // types go to MediaUtils; any other type shows nothing.
        if (getSelectedFileList().size() == 0) {
            return;
        }
        FileInfo fileInfo = getSelectedFileList().get(0);// 取集合中的第一条记录
        if (fileInfo != null) {
        	LogUtil.d(LOG_TAG, "file type : " + fileInfo.fileType);
        	if (fileInfo.fileType == FileInfo.FOLDER_TYPE) {
        		showDetailsDialog(mContext, fileInfo);
			} else {
				int tagType = -1;
				
				if (fileInfo.fileType == FileInfo.PICTRUE_TYPE) {
					tagType = FileInfo.PICTRUE_TYPE;
				} else if (fileInfo.fileType == FileInfo.MUSIC_TYPE) {
					tagType = FileInfo.MUSIC_TYPE;
				} else if (fileInfo.fileType == FileInfo.VIDEO_TYPE) {
					tagType = FileInfo.VIDEO_TYPE;
				}  else if (fileInfo.fileType == FileInfo.DOCUMENT_TYPE) {
					tagType = FileInfo.DOCUMENT_TYPE;
				} else if (fileInfo.fileType == FileInfo.OTHER_TYPE) {
					tagType = FileInfo.OTHER_TYPE;
				}
				if (tagType != -1) {
					MediaUtils.showDetailsDialog(mContext, tagType, fileInfo);
				}
			}
		}
    }
    
    /** 显示详细信息的Dialog */
	private LiveStorageAlertDialog detailsDialog;
    
    /**
     * The request is sent before the dialog is built, and the dialog first shows size 0 and a zero
     * folder count; onSpecifiedDirDetailedGeted later fills in the real values by finding the rows
     * by their labels. If app is null no request is sent and those values stay as first shown.
     */
    public void showDetailsDialog(Context context, FileInfo fileInfo) {
        if (fileInfo != null && fileInfo.fileType == FileInfo.FOLDER_TYPE) {
        	GetSpecifiedDirDetailedRequest request = new GetSpecifiedDirDetailedRequest(this);
            request.reqTargetDir = fileInfo.filePath;
            if (app != null) {
            	mRequestBase = request;
                app.sendRequest(request);
            }
        	
        	LinkedHashMap<String,String> map = getDetailsMap(context, fileInfo);
            detailsDialog = new LiveStorageAlertDialog.Builder(context)
            .setTitle(R.string.dialog_details_title)
            .setFileDetailView(map)
            .setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create();
            detailsDialog.show();
        }
    }
    
    /** 该方法用于在一个文件类应用程序的界面中显示一个文件的详细属性信息 */
    private static LinkedHashMap<String,String> getDetailsMap(Context context, FileInfo fileInfo) {
        // LinkedHashMap keeps the rows in insertion order: name, size, count, modify time, path.
        LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
        
        List<ClientInfo> clientsInfo = ClientInfosHelper.getInstance().getClientsInfo();
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        
        // The name row uses the same client-name lookup as getNameList; without server or client
        // info the plain file name is used.
        if (serverInfo != null && clientsInfo != null) {
        	boolean isReplaceNameSucceed = false;
            boolean isUrlOfSpecicalPathExsit = false;
            
            String serverAutoBackupDir = serverInfo.serverAutoBackupDir;
            String[] serverExpBackupDir = serverInfo.serverExpBackupDir;
            if (fileInfo.filePath.equals(serverAutoBackupDir + "/" + fileInfo.fileName)) {
                isUrlOfSpecicalPathExsit = true;
            }
            if (!isUrlOfSpecicalPathExsit && serverExpBackupDir != null) {
                for (int j = 0; j < serverExpBackupDir.length; j++) {
                    if (fileInfo.filePath.equals(serverExpBackupDir[j] + "/" + fileInfo.fileName)) {
                        isUrlOfSpecicalPathExsit = true;
                        break;
                    }
                }
            }
            if (isUrlOfSpecicalPathExsit) {
                for (ClientInfo clientInfo : clientsInfo) {
                    if (fileInfo.fileName.equals(clientInfo.id)) {
                    	map.put(context.getString(R.string.dialog_details_name), clientInfo.clientName);
                        isReplaceNameSucceed = true;
                        break;
                    }
                }
            }
            if (!isReplaceNameSucceed) {
            	map.put(context.getString(R.string.dialog_details_name), fileInfo.fileName);
            }
        } else {
        	map.put(context.getString(R.string.dialog_details_name), fileInfo.fileName);
        }
        
        // Size and folder count start as placeholders; the row labels used as keys here are the
        // ones onSpecifiedDirDetailedGeted looks up later.
        map.put(context.getString(R.string.dialog_details_size), android.text.format.Formatter.formatFileSize(context, 0));
        String folderStr = context.getString(R.string.common_unit_folder);
        String fileStr = context.getString(R.string.common_unit_file);
        int folderCount = 0;
        map.put(context.getString(R.string.dialog_details_num), folderCount + folderStr + ", " + fileInfo.size + fileStr);
        map.put(context.getString(R.string.dialog_details_modify_time), FormatUtil.getDateString(fileInfo.uploadTime, FormatUtil.DATE_FORMAT_STR1));
        String showPath = ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath);
        map.put(context.getString(R.string.dialog_details_path), showPath);
        return map;
    }

    /* bottom button confirm */
    public void onOperationButtonConfirm() {
    	if (mFileViewListener != null) {
    		// Copies or moves the pending files into the current folder. Paste stays disabled
    		// until onRequestFinish or onRequestError turns it back on.
    		boolean isDoCopyOrMove = mFileOperationHelper.doCopyOrMove(mCurrentPath, mFileViewListener.getCopyOrMoveFiles(), mFileViewListener.getCopyOrMoveType());
    		changePasteStatus(false);
    		LogUtil.d("onOperationButtonConfirm", "copyOrMove : " + isDoCopyOrMove);
		}
    }

    /* bottom button cancel. */
    public void onOperationButtonCancel() {
        if (mFileViewListener != null) {
            mFileViewListener.finishActivity();
        }
    }

    private void setupFileListView() {
        mFileListView = (ListView) mFileViewListener.getViewById(R.id.file_path_list);
        // Long-press selection is available only outside the copy/move destination picker; the
        // picker instead shows just paste and cancel at once.
        mFileListView.setLongClickable(!isEditorActivity);
        if (isEditorActivity) {
        	mBottomBar.setVisibility(View.VISIBLE);
        	mBottomBar.setVisiableItems(5, 6);
        	updateCopyOrMoveBottombar();
        }
        if (!isEditorActivity) {
            mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                	FileInfo fileInfo = mFileViewListener.getItem(position);
                    // A first row with an empty path is a navigation entry, not a file, so it
                    // can't start selection; returning false leaves the press unconsumed.
                    if (position == 0 && TextUtils.isEmpty(fileInfo.filePath)) {
                        return false;
                    }
                    if (!mFileViewListener.isEdit()) {
                        mFileViewListener.setEdit(true);
                        mBottomBar.setVisibility(View.VISIBLE);
                        // Entering edit mode shows copy, move, delete, download, rename and
                        // details; at "ROOT" only copy, download, details and cancel are enabled,
                        // and with nothing checked no item is enabled.
                        mBottomBar.setVisiableItems(0, 1, 2, 7, 3, 4);
                        if ("ROOT".equals(getCurrentPath())) {
                        	mBottomBar.setEnableItems(0, 7, 4, 6);
                        }
                        int mSelectCount = mFileViewListener.getCheckFiles().size();
                        if (mSelectCount == 0) {
                			mBottomBar.setEnableItems();
                		} 
                    }
                    
                    return false;
                }
            });
        }
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode a tap opens the item; in edit mode it toggles the item's check
                // and recomputes the bar.
                if (!mFileViewListener.isEdit()) {
                    onListItemClick(parent, view, position, id);
                } else {
                	FileInfo fileInfo = mFileViewListener.getItem(position);
                    if (position == 0 && TextUtils.isEmpty(fileInfo.filePath)) {
                        return;
                    }
                    mFileViewListener.addOrRemoveSelected(position);
                    updateBottombar();
                }
            }
        });
    }
    
    public void updateBottombar() {
    	// Enables bar items from the checked count. None enables nothing. One item of type folder
    	// or 0, 1, 2, 3 or 6 enables everything except at "ROOT"; other types lose details. More
    	// than one never allows rename or details. Inside the client's auto-backup folder, a
    	// checked category folder (see getCurrentPathType) also removes move, delete and rename.
    	// The count goes into each item's second text, e.g. "(3)".
    	int mSelectCount = mFileViewListener.getCheckFiles().size();
    	if (mSelectCount == 0) {
			mBottomBar.setEnableItems();
		} else if (mSelectCount == 1) {
			int fileType = (mFileViewListener.getCheckFiles().get(0)).fileType;
			if (fileType == FileInfo.FOLDER_TYPE || fileType == 0 || 
					fileType == 1 || fileType == 3 
					|| fileType == 2 || fileType == 6) {
				if ("ROOT".equals(getCurrentPath())) {
					mBottomBar.setEnableItems(0, 7, 4, 6);
				} else {
					if (clientInfo != null) {
						if (getCurrentPath().equals(clientInfo.clientAutoBackupDir)) {
							if (getCurrentPathType(mFileViewListener.getCheckFiles().get(0).filePath)) {
								mBottomBar.setEnableItems(0, 7, 4, 5, 6);
							} else {
								mBottomBar.setEnableItems(0, 1, 2, 7, 3, 4, 5, 6);
							}
						} else {
							mBottomBar.setEnableItems(0, 1, 2, 7, 3, 4, 5, 6);
						}
					} else {
						mBottomBar.setEnableItems(0, 1, 2, 7, 3, 4, 5, 6);
					}
				}
            } else {
            	if ("ROOT".equals(getCurrentPath())) {
            		mBottomBar.setEnableItems(0, 7, 6);
            	} else {
            		mBottomBar.setEnableItems(0, 1, 2, 7, 3, 5, 6);
            	}
            }
		} else if (mSelectCount > 1) {
			if ("ROOT".equals(getCurrentPath())) {
        		mBottomBar.setEnableItems(0, 7, 6);
        	} else {
        		mBottomBar.setEnableItems(0, 1, 2, 7, 5, 6);
        		if (clientInfo != null) {
    				if (getCurrentPath().equals(clientInfo.clientAutoBackupDir)) {
    					ArrayList<FileInfo> files = mFileViewListener.getCheckFiles();
                        for (FileInfo info : files) {
                            if (info != null) {
                                if (getCurrentPathType(info.filePath)) {
                                	mBottomBar.setEnableItems(0, 7, 5, 6);
                                    break;
                                }
                            }
                        }
    				}
    			}
        	}
		}
    	mBottomBar.setItemsSecondText("(" + mSelectCount + ")");
    }
    
    public void updateCopyOrMoveBottombar() {
    	// In the destination picker the bar depends only on whether any files are waiting to be
    	// copied or moved.
    	int mSelectCount = mFileViewListener.getCopyOrMoveFiles().size();
    	if (mSelectCount < 1) {
			mBottomBar.setEnableItems();
		} else {
			mBottomBar.setEnableItems(0, 1, 2, 7, 5, 6);
		}
		mBottomBar.setItemsSecondText("(" + mSelectCount + ")");
	}
    
	public boolean isFileSelected(String fileName) {
        return mFileOperationHelper.isFileSelected(fileName);
    }

    // ================================================================================
    // * Mode
    // ================================================================================

    public enum Mode {
        View, Pick
    }

    // Current Action Mode
    private Mode mCurrentMode;

    public void setMode(Mode mode) {
        mCurrentMode = mode;
    }

    public Mode getMode() {
        return mCurrentMode;
    }
    
    /* 点击列表项后执行的动作 */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
    	FileInfo fileInfo = mFileViewListener.getItem(position);
        if (fileInfo == null) {
            LogUtil.e(LOG_TAG, "file does not exist on position:" + position);
            return;
        }
        // Tapping the navigation row at position 0 swaps in the all-clients fragment instead of
        // opening anything.
        if (position == 0 && TextUtils.isEmpty(fileInfo.filePath)) {
            mFileViewListener.rePlaceFragment(R.id.all_client);
            return;
        }
        
        int tagType = -1;
		if (fileInfo.fileType == FileInfo.PICTRUE_TYPE) {
			tagType = FileInfo.PICTRUE_TYPE;
		} else if (fileInfo.fileType == FileInfo.MUSIC_TYPE) {
			tagType = FileInfo.MUSIC_TYPE;
		} else if (fileInfo.fileType == FileInfo.VIDEO_TYPE) {
			tagType = FileInfo.VIDEO_TYPE;
		}
		
        switch (fileInfo.fileType) {
            case FileInfo.FOLDER_TYPE:
            	// The old path is saved first so the root check below can tell whether this folder
            	// sits directly under mRoot and should become mSecondLevelPath.
            	mNextDirPath = mCurrentPath;
            	mCurrentPath = fileInfo.filePath;
            	if (mRoot.equals(mNextDirPath)) {
					mSecondLevelPath = mCurrentPath;
				}
            	mDirLevelList.add(fileInfo);
                refreshFileList();
                // The read count is updated only for a folder opened directly below a root that is
                // not "ROOT".
                if (!"ROOT".equals(mRoot) &&mNextDirPath.equals(mRoot)) {
                	if (mRecentUpLoadFileDao != null) {
                		mRecentUpLoadFileDao.updateReadCount(mCurrentPath);//更新readCount
					}
                }
                break;
            case 0:
		    case 2:
		    case 1:
		    	// The playlist holds every listed file of the same type as the tapped one, in
		    	// listing order, and playback starts at the tapped file's index in it. Example:
		    	// three files of that type with the tapped one second gives index 1.
		    	playMediaList = null;
		    	playMediaList = new ArrayList<FileInfo>();
		    	Collection<FileInfo> allFiles = mFileViewListener.getAllFiles();
		    	for (FileInfo file : allFiles) {
					if (file != null && file.fileType == fileInfo.fileType) {
						playMediaList.add(file);
					}
				}
		    	int indexOf = playMediaList.indexOf(fileInfo);
		    	if (indexOf != -1) {
		    		MediaUtils.playMedia(mContext, tagType, indexOf, playMediaList);
				}
				break;
            default:
                // Other types are downloaded to a temporary location; the helper then calls
                // onDownLoadFinish, which opens the local copy.
                mFileOperationHelper.loadDownTem(fileInfo);
            	break;
        }
    }

    /**
     * Same dispatch as onListItemClick, but the caller supplies the playlist, and folders do
     * nothing.
     */
    public void openFile(FileInfo fileInfo, ArrayList<FileInfo> mediaList) {
    	int tagType = -1;
		if (fileInfo.fileType == FileInfo.PICTRUE_TYPE) {
			tagType = FileInfo.PICTRUE_TYPE;
		} else if (fileInfo.fileType == FileInfo.MUSIC_TYPE) {
			tagType = FileInfo.MUSIC_TYPE;
		} else if (fileInfo.fileType == FileInfo.VIDEO_TYPE) {
			tagType = FileInfo.VIDEO_TYPE;
		}
    	switch (fileInfo.fileType) {
    		case FileInfo.FOLDER_TYPE:
    			break;
    		case 0:
    		case 2:
    		case 1:
    			int indexOf = mediaList.indexOf(fileInfo);
    			if (indexOf != -1) {
    				MediaUtils.playMedia(mContext, tagType, indexOf, mediaList);
				}
    			break;
    		default:
                mFileOperationHelper.loadDownTem(fileInfo);
    			break;
    	}
    }
    
    // 修改根目录为all files
    public void setAllFileRootPath(String path, boolean isEditorActivity) {
			// Resets root and current path and appends entries to the breadcrumb without clearing
			// it. At "ROOT" in the picker a title entry with an empty path comes first; a
			// copy/move type of 0 picks the paste title, any other the move title. For other roots
			// the shown name is the last segment of the display path.
			mRoot = path;
			mCurrentPath = path;
			FileInfo mRootFileInfo = new FileInfo();
			if ("ROOT".equals(mRoot)) {
				if (isEditorActivity && mFileViewListener != null) {
					int copyOrMoveType = mFileViewListener.getCopyOrMoveType();
					boolean isCopy;
					    if (copyOrMoveType == 0) {
					    	isCopy = true;
					    } else {
					    	isCopy = false;
					    }
					FileInfo mEditorFileInfo = new FileInfo();
					mEditorFileInfo.filePath = "";
					mEditorFileInfo.fileName = mContext.getString((isCopy) ? R.string.pastepage_title_chooseposition : R.string.movepage_title_chooseposition);
					mDirLevelList.add(mEditorFileInfo);
				}
				
				mRootFileInfo.fileName = mContext.getString(R.string.common_title_allfiles);
			} else {
				if (mRoot != null) {
					String showPath = ClientInfosHelper.getInstance().getShowPath(mRoot);
					File mFile = new File(showPath);
					if (mFile != null) {
						mRootFileInfo.fileName = mFile.getName();
					}
				}
			}
			 
			mRootFileInfo.filePath = mRoot;
			mDirLevelList.add(mRootFileInfo);
    }
    
    /**
     * 设置所选客户端自动备份路径为根目录
     */
    public void setBackUpRootPath(String path, String clientNameOrUserName, boolean isFromAllClinetFragment) {
    	// Builds the breadcrumb in order: an optional picker title, then optional "all files" and
    	// "home backup" entries with null paths, then the backup root. Null paths make getNameList
    	// fall back to the plain name.
    	if (isEditorActivity && mFileViewListener != null) {
			int copyOrMoveType = mFileViewListener.getCopyOrMoveType();
			boolean isCopy;
			if (copyOrMoveType == 0) {
				isCopy = true;
			} else {
				isCopy = false;
			}
			FileInfo mEditorFileInfo = new FileInfo();
			mEditorFileInfo.filePath = "";
			mEditorFileInfo.fileName = mContext.getString((isCopy) ? R.string.pastepage_title_chooseposition : R.string.movepage_title_chooseposition);
			mDirLevelList.add(mEditorFileInfo);
		}
    	if (isFromAllClinetFragment) {
    		FileInfo allFileInfo = new FileInfo();
    		allFileInfo.filePath = null;
    		allFileInfo.fileName = mContext.getString(R.string.common_title_allfiles);
		    
			FileInfo homeBackUpFileInfo = new FileInfo();
			homeBackUpFileInfo.filePath = null;
			homeBackUpFileInfo.fileName = mContext.getString(R.string.allfilepage_folder_homebackup);
			mDirLevelList.add(allFileInfo);
   			mDirLevelList.add(homeBackUpFileInfo);
    	}
    	mRoot = path;
    	mCurrentPath = path;
    	FileInfo rootFileInfo = new FileInfo();
    	// Without a client or user name the root is labelled with the generic "my backup" string.
    	if (clientNameOrUserName != null) {
    		rootFileInfo.fileName = clientNameOrUserName;
		} else {
			rootFileInfo.fileName = mContext.getString(R.string.common_title_mybackup);
		}
    	rootFileInfo.filePath = mRoot;
		mDirLevelList.add(rootFileInfo);
    }

    public String getRootPath() {
        return mRoot;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

	public void setCurrentPath(String currentPath) {
		mCurrentPath = currentPath;
	}
    
    @SuppressWarnings("unused")
    private String getAbsoluteName(String path, String fileName) {
        if (path.equals("")) {
            return path + fileName;
        }
        return path + File.separator + fileName;
    }
    public boolean isSelectedAll() {
        // 有列表项，并且已选择的文件数等于所有列表的数目时
        if (mFileViewListener.getItemCount() != 0 && mFileViewListener.getCheckFiles().size() == mFileViewListener.getItemCount()) {
            return true;
        }
        return false;
    }
    /* 选中项数目大于0时则返回true */
    public boolean isSelected() {
        if (mFileViewListener.getCheckFiles().size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    private void viewFile(String filePath) {
        IntentBuilder.viewFile(mContext, filePath);
    }
    
    public boolean onBackPressed() {
        // Back first leaves edit mode, then goes up a folder; false means the caller should handle
        // it, as at the root.
        if (mFileViewListener.isEdit()) {
            mFileViewListener.setEdit(false);
            mBottomBar.setVisibility(View.GONE);
            return true;
        } else if (onOperationUpLevel()) {
            return true;
        } else {
            return false;
        }
    }

    public void copyFile(ArrayList<FileInfo> files) {
        mFileOperationHelper.Copy(files);
    }
    public void moveFileFrom(ArrayList<FileInfo> files) {
        // Starts the move with the given files and reloads the current folder.
        mFileOperationHelper.StartMove(files);
        refreshFileList();
    }
    @Override
    public void onFileChanged(String path) {
    }
    private AllFilesFragment.SelectFilesCallback mSelectFilesCallback;
    public void startSelectFiles(AllFilesFragment.SelectFilesCallback selectFilesCallback) {
    	this.mSelectFilesCallback = selectFilesCallback;
    }

	@Override
	public void onDownLoadError() {
	}
	@Override
	public void onDownLoadFinish(FileInfo fileInfo, String downFilePath) {
		viewFile(downFilePath);
	}
	@Override
	public void onRequestFinish(RequestBase request) {
		// A finished copy/move turns paste back on and closes the picker. Other requests end edit
		// mode outside the picker and reload the folder, except rename.
		if (request instanceof CopyOrMoveFilesRequest) {
			changePasteStatus(true);
			if (mFileViewListener != null) {
				mFileViewListener.finishActivity();
			}
		} else {
			if (!isEditorActivity) {
                stopEdit();
            }
            if (!(request instanceof ReNameFileRequest)) {
            	refreshFileList();
            }
		}
	}
	@Override
	public void onRequestError(RequestBase request) {
		// A failed copy/move turns paste back on so the user can try again; edit mode ends outside
		// the picker either way.
		if (request instanceof CopyOrMoveFilesRequest) {
			changePasteStatus(true);
		}
		if (!isEditorActivity) {
			stopEdit();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initBottomBar() {
		// Every item starts hidden with "(0)" as its second text; the edit-mode and picker code
		// later choose which ones to show and enable.
		mBottomBar = (ActionBottomBar) mFileViewListener.getViewById(R.id.bottomBar);
		mBottomBar.addItem(0, "(0)", mContext.getString(R.string.common_button_copy), true, View.GONE);
		mBottomBar.addItem(1, "(0)", mContext.getString(R.string.common_button_move), true, View.GONE);
		mBottomBar.addItem(2, "(0)", mContext.getString(R.string.common_button_delete), true, View.GONE);
		mBottomBar.addItem(7, "(0)", mContext.getString(R.string.common_button_download), true, View.GONE);
		mBottomBar.addItem(3, "(0)", mContext.getString(R.string.common_button_rename), true, View.GONE);
		mBottomBar.addItem(4, "(0)", mContext.getString(R.string.common_button_details), true, View.GONE);
		mBottomBar.addItem(5, "(0)", mContext.getString(R.string.common_button_paste), false, View.GONE);
		mBottomBar.addItem(6, "(0)", mContext.getString(R.string.common_button_cancel), false, View.GONE);
		mBottomBar.setOnItemClickListener(new ActionBottomBar.OnItemClickListener() {
			@Override
			public void OnItemClick(Integer tag, View v) {
				switch (tag) {
	            case 0:
	                onOperationCopy();
	                break;
	            case 1:
	            	// Move, delete, rename and paste are ignored at "ROOT"; details and download
	            	// also end edit mode after running.
	            	if (!"ROOT".equals(mCurrentPath)) {
	            		onOperationMove();
	            	}
	                break;
	            case 2:
	            	if (!"ROOT".equals(mCurrentPath)) {
	            		onOperationDelete();
	            	}
	                break;
	            case 3:
	            	if (!"ROOT".equals(mCurrentPath)) {
	            		onOperationRename();
	            	}
	                break;
	            case 5:
	            	if (!"ROOT".equals(mCurrentPath)) {
	            		onOperationButtonConfirm();
	            	}
	                break;
	            case 4:
	            	onOperationInfo();
	            	stopEdit();
	            	break;
	            case 6:
	            	onOperationButtonCancel();
	                break;
	            case 7:
	            	onOperationDownLoad();
	            	stopEdit();
	                break;
				}
			}
		});
	}

    @Override
    public void onSpecifiedDirDetailedGeted(GetSpecifiedDirDetailedRequest request) {
        // A result of 0 is handled; any other value is only ignored. The dialog is updated only
        // while it is still showing, and its rows are found by the same label strings used as keys
        // in getDetailsMap.
        if (request.repResult == 0) {
            LogUtil.d("DirDetailed", "request.repResult = " + request.repResult);
            if (detailsDialog != null && detailsDialog.isShowing() && mContext != null) {
                TextView sizeView = detailsDialog.getFileDetailvalueView(mContext.getString(R.string.dialog_details_size));
                TextView countView = detailsDialog.getFileDetailvalueView(mContext.getString(R.string.dialog_details_num));
                LogUtil.d("DirDetailed", "size:" + request.repSize + "," + "FolderCount :" + request.repFolderCount + "," + "FileCount:" + request.repFileCount);
                if (sizeView != null) {
                    sizeView.setText(android.text.format.Formatter.formatFileSize(mContext, request.repSize));
                } else {
                    LogUtil.d("DirDetailed", "sizeView == null");
                }
                if (countView != null) {
                    countView.setText(request.repFolderCount + mContext.getString(R.string.common_unit_folder) + ", " + request.repFileCount + mContext.getString(R.string.common_unit_file));
                } else {
                    LogUtil.d("DirDetailed", "countView == null");
                }
            } else {
                LogUtil.d("DirDetailed", "detailsDialog != null || detailsDialog.isShowing() || mContext != null");
            }
        }
    }
    
    private ArrayList<FileInfo> playMediaList;
    
    /**
     * True when the path is one of the five fixed category folders directly under the client's
     * auto-backup folder. clientInfo must be non-null, which the callers in updateBottombar check
     * first.
     */
    private boolean getCurrentPathType(String filePath) {
    	return ((clientInfo.clientAutoBackupDir + "/" + "Pictures").equals(filePath))
                || ((clientInfo.clientAutoBackupDir + "/" + "Videos").equals(filePath))
                || ((clientInfo.clientAutoBackupDir + "/" + "Music").equals(filePath))
                || ((clientInfo.clientAutoBackupDir + "/" + "Documents").equals(filePath))
                || ((clientInfo.clientAutoBackupDir + "/" + "Others").equals(filePath));
    }
}
