/*
 * Shows one client's backup folder on the storage server as a list that can be paged, sorted,
 * selected and used as a copy or move target, inside HomeActivity or FileEditorActivity. onAttach
 * takes the client record from the host activity, and onCreateView builds a FileViewInteractionHub
 * and asks it to refresh. The hub then calls onRefreshFileList, which maps the path to a list type
 * and sends one of two requests: a category request, preceded by a recent-share request, or a
 * plain directory request. The answer handlers fill repFileInfoList, rebuild or update the
 * FileListAdapter, and keep asking for 25-item pages until a shorter page arrives. A 10-second
 * timer reloads the list after a change notification for the current folder, unless edit mode is
 * on.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.FileListAdapter;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.request.GetRecentShareFileListRequest;
import com.lenovo.livestorage.server.request.GetServerBackupFileOnDirRequest;
import com.lenovo.livestorage.server.request.GetServerFileOnDirRequest;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileIconHelper;
import com.lenovo.livestorage.utils.FileSortHelper;
import com.lenovo.livestorage.utils.FileViewInteractionHub;
import com.lenovo.livestorage.utils.IFileInteractionListener;
import com.lenovo.livestorage.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is itself the listener for both server request types, the title menus, the spinner
 * and the refresh button, so every callback works on the same fields in whatever order the server
 * and the UI deliver them.
 */
public class BackupMessageFragment extends BaseTitleBarFragment implements
		IFileInteractionListener,
		GetServerBackupFileOnDirRequest.GetServerBackupFileOnDirRequestListener,
		TitleManager.TitleMenuListener, TitleManager.TitleMultiListener,
		GetServerFileOnDirRequest.GetServerFileOnDirRequestListener,
		TitleManager.AddFileMenuListener,
		TitleManager.SpinnerItemSelectedListener, AbsListView.OnScrollListener,
		View.OnClickListener {

	private View mRootView;
	private static final String LOG_TAG = "BackupMessageFragment";
	private FileIconHelper mFileIconHelper;
	private FileViewInteractionHub mFileViewInteractionHub;
	private ListView mFileListView;
	/**
	 * Backing list given to the adapter in initAdapter. A first page replaces this reference and
	 * the adapter with it, and later pages are appended to it in place.
	 */
	private List<FileInfo> repFileInfoList = new ArrayList<FileInfo>();
	/**
	 * Reused by getCheckFiles, which clears and refills this one instance, so a caller that keeps
	 * the returned list sees it change on the next call.
	 */
	private ArrayList<FileInfo> checkFileInfoList = new ArrayList<FileInfo>();
	/**
	 * Sent as reqSortMode on every list request. It changes only through sortModeArrary, and until
	 * then it is 0, the value of SORT_MODE_NAME.
	 */
	private int sortMode = 0;
	// sort modes in the order of the sort menu entries
	private int[] sortModeArrary = { SORT_MODE_LAST_EDIT_TIME, SORT_MODE_NAME, SORT_MODE_SIZE, SORT_MODE_TYPE };

	/**
	 * List type of the current path from getCurrentFileListType. -1 means no request is sent, and
	 * DIR_BACKUP_TYPE selects the plain directory request.
	 */
	private int mFileListType;
	/**
	 * Non-null only while a loading dialog exists. Every answer or error dismisses it and sets it
	 * back to null, so the next refresh can show a new one.
	 */
	private LiveStorageProgressDialog progressDialog;
	private FileListAdapter mAdapter;

	/**
	 * These values go to the server as reqSortMode. They are not the menu positions, and the menu
	 * order is kept in sortModeArrary.
	 */
	public static final int SORT_MODE_NAME = 0;
	public static final int SORT_MODE_LAST_EDIT_TIME = 1;
	public static final int SORT_MODE_SIZE = 4;
	public static final int SORT_MODE_TYPE = 3;

	public static final String PICK_FOLDER = "pick_folder";
	public static final String EXT_FILE_FIRST_KEY = "ext_file_first";
	public static final String EXT_FILTER_KEY = "ext_filter";
	private static final String sdDir = Util.getSdDirectory();

	/**
	 * Set after a full page arrives, which makes the answer handler ask for the next page at once.
	 */
	private boolean isPaging = false;
	/**
	 * A page holding at least this many items is taken as not the last one.
	 */
	private int onePageCount = 25;// number of items loaded per page
	private boolean isLastRow;
	/**
	 * Offset of the next page to request. It is -1 until the first onRefreshFileList sets it to 0,
	 * then grows by onePageCount after each full page: 0, 25, 50.
	 */
	private int startIndex = -1;
	/**
	 * The client's clientAutoBackupDir, or empty when there is no clientInfo. It is also the
	 * fallback search directory in initTitle.
	 */
	private String rootDir = "";

	/**
	 * Search types for GetServerBackupFileOnDirRequest, picked in getCurrentFileListType from the
	 * fixed subfolder names below the backup root.
	 */
	public static final int PHOTO_BACKUP_TYPE = 0;
	public static final int MUSIC_BACKUP_TYPE = 1;
	public static final int VIDEO_BACKUP_TYPE = 2;
	public static final int DOCUMENT_BACKUP_TYPE = 3;
	public static final int SOFT_APK_BACKUP_TYPE = 4;
	public static final int CONTACTS_BACKUP_TYPE = 5;
	public static final int ALL_FILE_BACKUP_TYPE = 6;
	public static final int OTHERS_BACKUP_TYPE = 7;
	/**
	 * Not a category: marks a path that is listed with GetServerFileOnDirRequest instead of the
	 * category request.
	 */
	public static final int DIR_BACKUP_TYPE = 80;

	/**
	 * Records where the fragment was opened from. It decides what onBackPressed and the spinner do
	 * and whether the client name shows in the path hint.
	 */
	public static final int HOME_FRAGMENT_ID = 0;
	public static final int ALL_CLIENT_FRAGMENT_ID = 1;
	public static final int HOEM_FRAGMENT_RECENT_UPLOAD_ID = 2;
	public static final int RECENT_FRAGMENT_RECENT_UPLOAD_ID = 3;

	/**
	 * Request sent or answered last. Its listener is removed from LiveStorageServer when the
	 * loading dialog is cancelled and in onDestroy.
	 */
	private RequestSessionBase mRequestBase;
	/**
	 * Set when a fresh load starts, and cleared once a page arrives or a request fails.
	 */
	private boolean isLoading = false;

	/**
	 * Set in onAttach from the host activity. It stays null for other hosts, and then
	 * getCurrentFileListType returns -1 and no request is made.
	 */
	private ClientInfo clientInfo;
	/**
	 * True only under FileEditorActivity. It selects the editor title bar and the spinner entry
	 * that returns to the editor fragment.
	 */
	private boolean isEditorActivity;

	public interface SelectFilesCallback {
		public void selected(ArrayList<FileInfo> files);
	}

	private Activity mActivity;
	private int mNextFragmentId = HOME_FRAGMENT_ID;
	private int mCurrentFileListType;
	private boolean mBackspaceExit;
	private String clientName;// client name shown in the path hint

	/**
	 * nextFragmentId should be one of the *_FRAGMENT_ID constants. The no-argument constructor
	 * uses HOME_FRAGMENT_ID.
	 */
	public BackupMessageFragment(int nextFragmentId) {
		super();
		mNextFragmentId = nextFragmentId;
	}

	public BackupMessageFragment() {
		super();
		mNextFragmentId = HOME_FRAGMENT_ID;
	}

	/**
	 * Runs after onAttach, so clientInfo and isEditorActivity are already set when the hub is
	 * built. It ends by asking the hub to refresh, which leads to onRefreshFileList and the first
	 * request, and then it starts the change-check timer.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.my_backup_message_activity, null);
		mFileViewInteractionHub = new FileViewInteractionHub(this,
				isEditorActivity, clientInfo);
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		// The hub works in pick mode when the host was started with ACTION_PICK or
		// ACTION_GET_CONTENT, and in view mode otherwise.
		if (!TextUtils.isEmpty(action)
				&& (action.equals(Intent.ACTION_PICK) || action
						.equals(Intent.ACTION_GET_CONTENT))) {
			mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);
		} else {
			mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
		}

		mFileListView = (ListView) mRootView
				.findViewById(R.id.file_path_list);
		mFileListView.setOnScrollListener(this);
		mFileIconHelper = new FileIconHelper();
		// The client name goes to the path hint only when not opened from the home fragment. The
		// third argument tells the hub whether it was opened from the all-client list.
		if (clientInfo != null) {
			rootDir = clientInfo.clientAutoBackupDir;
			clientName = (mNextFragmentId != HOME_FRAGMENT_ID) ? clientInfo.clientName
					: null;
		}
		Log.d("glg", "rootDir : " + rootDir);
		mFileViewInteractionHub.setBackUpRootPath(rootDir, clientName,
				(mNextFragmentId == ALL_CLIENT_FRAGMENT_ID));
		currentDir = rootDir;
		// A data URI on the host intent overrides the start folder: a URI whose path is /a/b
		// starts the list in /a/b instead of rootDir.
		Uri uri = intent.getData();
		if (uri != null) {
			currentDir = uri.getPath();
		}
		mFileViewInteractionHub.setCurrentPath(currentDir);
		LogUtil.i(LOG_TAG, "CurrentDir = " + currentDir);
		// mBackspaceExit becomes true only for an intent that carries a URI and is not a pick or
		// get-content action.
		if (uri == null
				|| (!TextUtils.isEmpty(action)
				&& (action.equals(Intent.ACTION_PICK) || action
						.equals(Intent.ACTION_GET_CONTENT)))) {
			mBackspaceExit = false;
		} else {
			mBackspaceExit = true;
		}
		mFileViewInteractionHub.refreshFileList();
		startCheckRefresh();
		TextView hint5TextView = (TextView) mRootView
				.findViewById(R.id.selectpage_error_hint_5);
		hint5TextView.setVisibility(View.GONE);
		// The error-page refresh button is handled in onClick, which reloads or starts a
		// reconnect.
		Button refreshbtn = (Button) mRootView.findViewById(R.id.connect_error_refresh);
		refreshbtn.setOnClickListener(this);
		return mRootView;
	}

	/**
	 * Change-check timer. It is non-null while checks are running, and stopCheckRefresh sets it to
	 * null, which also stops the task from scheduling itself again.
	 */
	private Timer mTimer;
	private static final long HEARTBEAT_PERIOD = 10 * 1000;

	/*
	 * NOTE : recentupload new data
	 */
	private RecentUpLoadFileDao mRecentUpLoadFileDao;

	/**
	 * Loads category lists in two steps. First it asks the server for the client's recent shared
	 * files since the start time stored in RecentUpLoadFileDao. Then, in that answer, it sends
	 * GetServerBackupFileOnDirRequest for the current page. An error in the first step goes to
	 * onRequestError, so no list request follows. It does nothing when clientInfo is null.
	 */
	private void initUpLoadDevicesData() {
		// 0 is sent as the start time when no DAO instance is available.
		long reqStartTime = 0;
		if (clientInfo != null) {
			mRecentUpLoadFileDao = RecentUpLoadFileDao.getInstance(mActivity);
			if (mRecentUpLoadFileDao != null) {
				reqStartTime = mRecentUpLoadFileDao
						.queryClientStartTime(clientInfo.id);
			}
			GetRecentShareFileListRequest mGetRecentShareFileListRequest = new GetRecentShareFileListRequest(
					new GetRecentShareFileListRequest.GetRecentShareFileListRequestListener() {
						@Override
						public void onRequestError(RequestBase request) {
							BackupMessageFragment.this.onRequestError(request);
						}

						@Override
						public void onServerShareFileGeted(
								GetRecentShareFileListRequest request) {
							List<RecentUpLoadInfo> repRecentUpLoadInfoList = request.repRecentUpLoadInfoList;
							// The client is stored with start time -1 before the unread items in
							// the answer are counted.
							mRecentUpLoadFileDao.insertOrUpdateUpLoadClient(
									clientInfo.id, -1L);
							int unReadCount = mRecentUpLoadFileDao
									.getAllBackupFileUnReadCount(repRecentUpLoadInfoList);
							LogUtil.d("RecentUploadAdapter",
									"Clientid : " + request.reqClientId
											+ ",unReadCount : " + unReadCount
											+ ",startTime:" + request.reqTime
											+ ",repNewTime:"
											+ request.repNewTime);
							// The client's stored start time is updated only when nothing is
							// unread. With unread items it stays as it was.
							if (unReadCount <= 0) {
								mRecentUpLoadFileDao.updateUpLoadClientStartTime(request.reqClientId);
							}
							// The list request is sent only while an activity is attached. The
							// client id comes from the host activity's field and stays empty for
							// other hosts.
							if (mActivity != null) {
								String clientId = "";
								if (mActivity instanceof HomeActivity) {
									clientId = ((HomeActivity) mActivity).clientId;
								}else if (mActivity instanceof FileEditorActivity) {
									clientId = ((FileEditorActivity) mActivity).clientId;
								}
								GetServerBackupFileOnDirRequest mGetServerBackupFileOnDirRequest = new GetServerBackupFileOnDirRequest(
										BackupMessageFragment.this);
								// The page parameters are read from the fields when the answer
								// arrives, so a startIndex already advanced by a paging answer is
								// the one sent.
								mGetServerBackupFileOnDirRequest.reqSearchType = mFileListType;
								mGetServerBackupFileOnDirRequest.reqSortMode = sortMode;
								mGetServerBackupFileOnDirRequest.reqClientId = clientId;
								mGetServerBackupFileOnDirRequest.reqStartIndex = startIndex;
								mGetServerBackupFileOnDirRequest.reqCount = onePageCount;
								LogUtil.d(LOG_TAG, "clientId : " + clientId);
								sendRequest(mGetServerBackupFileOnDirRequest);
								mRequestBase = mGetServerBackupFileOnDirRequest;
							}
						}
					});
			mGetRecentShareFileListRequest.reqClientId = clientInfo.id;
			mGetRecentShareFileListRequest.mRecentUpLoadFileDao = mRecentUpLoadFileDao;
			mGetRecentShareFileListRequest.reqTime = reqStartTime;
			sendRequest(mGetRecentShareFileListRequest);
		}
	}

	/**
	 * Must run before onCreateView, because the hub is created with the values set here. For a
	 * host that is neither activity, clientInfo keeps its earlier value.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		isEditorActivity = false;
		if (mActivity instanceof HomeActivity) {
			clientInfo = ((HomeActivity) mActivity).clientInfo;
			isEditorActivity = false;
		} else if (mActivity instanceof FileEditorActivity) {
			clientInfo = ((FileEditorActivity) mActivity).clientInfo;
			isEditorActivity = true;
		}
	}

	@Override
	public void onDestroy() {
		// The timer is stopped first, so it posts no more reloads for a fragment that is being
		// destroyed.
		stopCheckRefresh();
		if (mRequestBase != null) {
			removeResponseListener(mRequestBase);
		}
		super.onDestroy();
	}

	/**
	 * The hub gets the first chance to handle back. If it declines, the origin decides: from the
	 * all-client list the host switches to that list; from the home recent-upload entry it returns
	 * false so the caller handles back; from the recent fragment HomeActivity opens recent page 1,
	 * and true is returned under any host; otherwise the base class decides.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isHandlerBack = false;
		if (mFileViewInteractionHub != null
				&& mFileViewInteractionHub.onBackPressed()) {
			isHandlerBack = true;
		}
		else if (mNextFragmentId == ALL_CLIENT_FRAGMENT_ID) {
			if (mActivity instanceof HomeActivity) {
				((HomeActivity) mActivity).goAllClientFragment();
			} else if (mActivity instanceof FileEditorActivity) {
				((FileEditorActivity) mActivity).goAllClientFragment();
			}
			isHandlerBack = true;
		} else if (mNextFragmentId == HOEM_FRAGMENT_RECENT_UPLOAD_ID) {
			isHandlerBack = false;
		} else if (mNextFragmentId == RECENT_FRAGMENT_RECENT_UPLOAD_ID) {
			if (mActivity instanceof HomeActivity) {
				((HomeActivity) mActivity).goRecentFragment(1);
			}
			isHandlerBack = true;
		} else {
			isHandlerBack = super.onBackPressed();
		}
		return isHandlerBack;
	}

	/**
	 * Called by the hub for each refresh. It clears the notify flag, so the timer stops reloading
	 * until the next change notification, and it restarts paging at offset 0. A loading dialog is
	 * shown unless one is already showing. For type -1 nothing is sent and no dialog appears.
	 */
	@Override
	public void onRefreshFileList(String path) {
		if (mTitleManager != null) {
			isshowNotifyView = false;
			mTitleManager.showNotifyView(false);
			String[] nameList = mFileViewInteractionHub.getNameList();
			mTitleManager.showLeftSpinner(nameList);
		}
		mFileListType = getCurrentFileListType(path);
		if (mFileListType != -1) {
			startIndex = 0;
			isLoading = true;
			startRequestData(path);
			if (progressDialog == null
					|| (progressDialog != null && !progressDialog.isShowing())) {
				showProgress(mActivity
						.getString(R.string.common_loading_data));
			}
		}
	}

	/**
	 * Category types go through the two-step initUpLoadDevicesData. DIR_BACKUP_TYPE lists the path
	 * directly, with the same sort and page fields.
	 */
	private void startRequestData(String path) {
		if (mFileListType != DIR_BACKUP_TYPE) {
			initUpLoadDevicesData();
		} else {
			GetServerFileOnDirRequest mGetServerFileOnDirRequest = new GetServerFileOnDirRequest(
					this);
			mGetServerFileOnDirRequest.reqSortMode = sortMode;
			mGetServerFileOnDirRequest.reqTargetDir = path;
			mGetServerFileOnDirRequest.reqStartIndex = startIndex;
			mGetServerFileOnDirRequest.reqCount = onePageCount;
			sendRequest(mGetServerFileOnDirRequest);
			mRequestBase = mGetServerFileOnDirRequest;
		}
	}

	/**
	 * Order matters. The root path is checked first. A client with clientType 0 gets directory
	 * listings for everything below the root. Otherwise only exact subfolder names match: with
	 * backup dir /b, path /b/Videos gives VIDEO_BACKUP_TYPE (2), while /b/Videos/trip falls
	 * through to DIR_BACKUP_TYPE.
	 */
	private int getCurrentFileListType(String path) {
		LogUtil.d(LOG_TAG, "mCurrentPath : " + path);
		if (clientInfo == null || clientInfo.clientAutoBackupDir == null) {
			mCurrentFileListType = -1;
		} else {
			LogUtil.d(LOG_TAG, "clientAutoBackupDir : "
					+ clientInfo.clientAutoBackupDir);
			if (mFileViewInteractionHub.getRootPath().equals(path)) {
				mCurrentFileListType = ALL_FILE_BACKUP_TYPE;
			} else if (clientInfo.clientType == 0) {
				mCurrentFileListType = DIR_BACKUP_TYPE;
			} else if ((clientInfo.clientAutoBackupDir + "/Pictures")
					.equals(path)) {
				mCurrentFileListType = PHOTO_BACKUP_TYPE;
			} else if ((clientInfo.clientAutoBackupDir + "/Videos")
					.equals(path)) {
				mCurrentFileListType = VIDEO_BACKUP_TYPE;
			} else if ((clientInfo.clientAutoBackupDir + "/Music")
					.equals(path)) {
				mCurrentFileListType = MUSIC_BACKUP_TYPE;
			} else if ((clientInfo.clientAutoBackupDir + "/Documents")
					.equals(path)) {
				mCurrentFileListType = DOCUMENT_BACKUP_TYPE;
			} else if ((clientInfo.clientAutoBackupDir + "/Others")
					.equals(path)) {
				mCurrentFileListType = OTHERS_BACKUP_TYPE;
			} else {
				mCurrentFileListType = DIR_BACKUP_TYPE;
			}
		}
		LogUtil.d(LOG_TAG, "CurrentFileListType = " + mCurrentFileListType);
		return mCurrentFileListType;
	}

	/*
	 * NOTE : Show the emptyview
	 */
	private void showEmptyView(boolean needShow) {
		// The null check lets this run on a layout that has no empty view.
		View emptyView = mRootView.findViewById(R.id.empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(needShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View getViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public void onDataChanged() {
		// The adapter is notified on the UI thread. runOnUiThread drops the call when no activity
		// is attached.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onPick(FileInfo f) {

	}

	@Override
	public boolean shouldShowOperationPane() {
		return true;
	}

	@Override
	public boolean onOperation(int id) {
		return false;
	}

	@Override
	public String getDisplayPath(String path) {
		return path;
	}

	@Override
	public String getRealPath(String displayPath) {
		return displayPath;
	}

	@Override
	public boolean onNavigation(String path) {
		return false;
	}

	@Override
	public boolean shouldHideMenu(int menu) {
		return false;
	}

	public void copyFile(ArrayList<FileInfo> files) {
		mFileViewInteractionHub.onOperationCopy(files);
	}

	public void refresh() {
		if (mFileViewInteractionHub != null) {
			mFileViewInteractionHub.refreshFileList();
		}
	}

	public void moveToFile(ArrayList<FileInfo> files) {
		mFileViewInteractionHub.moveFileFrom(files);
	}

	public void startSelectFiles(SelectFilesCallback callback) {

	}

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}

	/**
	 * Accepts only paths that begin with the root as a plain string prefix, so with root /r a path
	 * /r2 also passes. A rejected path returns false and changes nothing.
	 */
	public boolean setPath(String path) {
		if (!path.startsWith(mFileViewInteractionHub.getRootPath())) {
			return false;
		} else {
			mFileViewInteractionHub.setCurrentPath(path);
			mFileViewInteractionHub.refreshFileList();
		}
		return true;
	}

	@Override
	public FileInfo getItem(int pos) {
		// An out-of-range position, such as a stale selected index, yields null instead of
		// throwing.
		if ((pos >= 0) && (pos <= (repFileInfoList.size() - 1))) {
			return repFileInfoList.get(pos);
		} else {
			return null;
		}
	}

	@Override
	public void sortCurrentList(FileSortHelper sort) {
		// Sorts only the items already loaded, with no server request. onSelectedMenuItem, by
		// contrast, reloads with a new sort mode.
		Collections.sort(repFileInfoList, sort.getComparator());
		onDataChanged();
	}

	@Override
	public List<FileInfo> getAllFiles() {
		return repFileInfoList;
	}

	@Override
	public void addSingleFile(FileInfo file) {
		repFileInfoList.add(file);
		onDataChanged();
	}

	@Override
	public int getItemCount() {
		return repFileInfoList.size();
	}

	private String currentDir;

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * A new dialog is built on each call. Cancelling it removes the fragment as listener for the
	 * current request, and the list keeps whatever it showed before.
	 */
	private void showProgress(String text) {
		progressDialog = new LiveStorageProgressDialog(mActivity, false);
		progressDialog.setMessage(text);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mRequestBase != null) {
					LiveStorageServer mServer = LiveStorageServer.instance();
					if (mServer != null) {
						mServer.removeResponseListener(mRequestBase);
					}
				}
			}
		});
		progressDialog.show();
	}

	@Override
	public void rePlaceFragment(int fragment) {

	}

	/**
	 * Toggles one item, then works out the header checkbox. It is checked only when the selection
	 * is non-empty and covers every item, such as 3 of 3. An empty list leaves it unchecked.
	 */
	@Override
	public void addOrRemoveSelected(int id) {
		if (mAdapter != null) {
			mAdapter.addOrRemoveSelected(id);
			boolean isAllCheck = false;
			if (mAdapter.getSelectedSet().size() > 0
					&& mAdapter.getSelectedSet().size() == mAdapter.getCount()) {
				isAllCheck = true;
			} else {
				isAllCheck = false;
			}
			mTitleManager.setCheckBoxState(isAllCheck);
		}
	}

	@Override
	public boolean isEdit() {
		return mAdapter != null && mAdapter.isEdit();
	}

	/**
	 * Nothing happens before an adapter exists. Entering edit mode shows the multi-select title,
	 * and leaving it rebuilds the normal title through initTitle.
	 */
	@Override
	public void setEdit(boolean edit) {
		if (mAdapter != null) {
			mAdapter.setEdit(edit);
			if (edit) {
				mTitleManager.showMutilTitle(this);
			} else {
				initTitle();
			}
		}
	}

	/**
	 * Turns the adapter's selected positions into FileInfo objects through getItem and skips
	 * positions that are out of range. The order follows HashSet iteration, not list order.
	 */
	@Override
	public ArrayList<FileInfo> getCheckFiles() {
		checkFileInfoList.clear();
		if (mAdapter != null) {
			HashSet<Integer> set = mAdapter.getSelectedSet();
			Iterator<Integer> iterator = set.iterator();
			while (iterator.hasNext()) {
				FileInfo mFileInfo = getItem(iterator.next());
				if (mFileInfo != null) {
					checkFileInfoList.add(mFileInfo);
				}
			}
		}
		return checkFileInfoList;
	}

	@Override
	public void runOnUiThread(Runnable r) {
		if (mActivity != null)
			mActivity.runOnUiThread(r);
	}

	/**
	 * Outside the editor, the title gets a search whose label is the last path name, or the
	 * default backup title, and whose target is the current path, or rootDir without a hub. In the
	 * editor, the title's upload button creates a folder in the current path. Both variants attach
	 * the add-file menu.
	 */
	@Override
	void initTitle() {
		if (!isEditorActivity) {
			mTitleManager.showOtherContentTitle(this, this);
			if (mFileViewInteractionHub != null) {
				String[] nameList = mFileViewInteractionHub.getNameList();
				mTitleManager.showLeftSpinner(nameList);
			}
			mTitleManager.initSearchListener(new TitleManager.SearchListener() {
				@Override
				public String initSearchTitle() {
					String rootTitle = mActivity
							.getString(R.string.common_title_mybackup);
					if (mFileViewInteractionHub != null) {
						String[] nameList = mFileViewInteractionHub
								.getNameList();
						if (nameList != null) {
							rootTitle = nameList[nameList.length - 1];
						}
					}
					return rootTitle;
				}

				@Override
				public String initSearchTargetDir() {
					String targetDir = rootDir;
					if (mFileViewInteractionHub != null) {
						targetDir = mFileViewInteractionHub.getCurrentPath();
					}
					return targetDir;
				}
			});
		} else {
			mTitleManager.showEditorTitle(this, this);
			if (mFileViewInteractionHub != null) {
				String[] nameList = mFileViewInteractionHub.getNameList();
				mTitleManager.showLeftSpinner(nameList);
			}
			mTitleManager.setUpLoadBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFileViewInteractionHub != null) {
						mFileViewInteractionHub.onOperationCreateFolder();
					}
				}
			});
		}
		mTitleManager.initAddFileMenu(this);
	}

	/**
	 * Selects all or none, then updates the bottom bar so it matches the new selection.
	 */
	@Override
	public void selectMutilCheckbox(boolean ischeck) {
		if (mAdapter != null) {
			if (ischeck) {
				mAdapter.allSelect(true);
			} else {
				mAdapter.cancelAllSelect();
			}
			if (mFileViewInteractionHub != null) {
				mFileViewInteractionHub.updateBottombar();
			}
		}
	}

	private boolean isshowNotifyView = false;

	@Override
	public void exitMulti() {
		onBackPressed();
	}

	/**
	 * Menu positions 0 to 3 map through sortModeArrary: 0 to last-edit (1), 1 to name (0), 2 to
	 * size (4), 3 to type (3). Position 4 is the refresh entry from initMenu and reloads with the
	 * current sort mode. Both cases fetch from the server again.
	 */
	@Override
	public void onSelectedMenuItem(int position) {
		if (sortModeArrary.length > position) {
			sortMode = sortModeArrary[position];
			mFileViewInteractionHub.refreshFileList();
		} else if (position == 4) {
			mFileViewInteractionHub.refreshFileList();
		}
	}

	@Override
	public String[] initMenu() {
		return new String[] {
				mActivity.getString(R.string.common_sort_date_modify),
				mActivity.getString(R.string.common_sort_name),
				mActivity.getString(R.string.common_sort_size),
				mActivity.getString(R.string.common_sort_type),
				mActivity.getString(R.string.common_button_refresh), };
	}

	/**
	 * In the editor, type 0 means copy and any other value means move.
	 */
	@Override
	public int initContentTitle() {
		if (mActivity != null && mActivity instanceof FileEditorActivity) {
			return ((FileEditorActivity) mActivity).type == 0 ? TitleManager.TITLE_FLAG_SELECT_COPY_PATH
					: TitleManager.TITLE_FLAG_SELECT_MOVE_PATH;
		} else {
			return TitleManager.TITLE_FLAG_MYBACKUP;
		}
	}

	/**
	 * Also receives the recent-share request's errors. It closes the dialog and clears the list
	 * through dealFailRequest. errorCode -1 shows the empty view, -4 shows a timeout toast, and
	 * other codes just leave the list empty.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d("MyBackupMessageActivity",
				"GetServerFileOnCategoryRequest Error");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		dealFailRequest();
		if (request.errorCode == -1) {
			showEmptyView(true);
		} else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(mActivity);
		}

	}

	/**
	 * Handles category pages. A start index of 0 replaces the list and the adapter, and an index
	 * of 25 or more appends to the existing adapter. A full page advances startIndex and requests
	 * the next page at once, so 60 items arrive as 25, 25 and 10 at offsets 0, 25 and 50, and the
	 * 10-item page ends the chain. A non-zero repResult clears the list and shows an error dialog.
	 * These answers are not checked against the current path.
	 */
	@Override
	public void onServerBackupFileGeted(
			GetServerBackupFileOnDirRequest request) {
		mRequestBase = request;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (request.repResult == 0) {
			if (request.reqStartIndex == 0) {
				repFileInfoList = request.repFileInfoList;
				if (repFileInfoList != null) {
					for (FileInfo fileInfo : repFileInfoList) {
						LogUtil.d("MyBackupMessageActivity", fileInfo.toString());
					}
					initAdapter();
				} else {
					LogUtil.d("MyBackupMessageActivity",
							"repFileInfoList == null");
				}
			} else if (request.reqStartIndex >= onePageCount
					&& mAdapter != null) {
				repFileInfoList.addAll(request.repFileInfoList);
				mAdapter.notifyDataSetChanged();
			}
			// A null first page stops paging, and the list is left without a new adapter.
			if (repFileInfoList != null) {
				if (request.repFileInfoList.size() >= onePageCount) {
					isPaging = true;
					startIndex += onePageCount;
				} else {
					isPaging = false;
				}
				isLastRow = false;
				isLoading = false;
			} else {
				isPaging = false;
			}
			if (isPaging && mFileViewInteractionHub != null) {
				String path = mFileViewInteractionHub.getCurrentPath();
				startRequestData(path);
			}
		} else {
			dealFailRequest();
			LogUtil.d("MyBackupMessageActivity",
					"GetServerBackupFileOnDirRequest fail");
			if (mActivity != null) {
				ToastUtils.showErrorDialog(mActivity);
			}
		}
	}

	/**
	 * Resets the paging state and shows an empty list by building a new adapter over the cleared
	 * list.
	 */
	private void dealFailRequest() {
		startIndex = 0;
		isLastRow = false;
		isLoading = false;
		isPaging = false;
		repFileInfoList.clear();
		initAdapter();
	}

	/**
	 * Same flow as the category handler, but for directory listings. An answer for a directory
	 * other than the hub's current path is ignored apart from closing the dialog.
	 */
	@Override
	public void onServerFileGeted(
			GetServerFileOnDirRequest request) {
		mRequestBase = request;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (mFileViewInteractionHub == null
				|| request.reqTargetDir
						.equals(mFileViewInteractionHub.getCurrentPath())) {
			if (request.repResult == 0) {
				if (request.reqStartIndex == 0) {
					repFileInfoList = request.repFileInfoList;
					if (repFileInfoList != null) {
						for (FileInfo fileInfo : repFileInfoList) {
							LogUtil.d("MyBackupMessageActivity",
									fileInfo.toString());
						}
						initAdapter();
					} else {
						LogUtil.d("MyBackupFragment", "repFileInfoList == null");
					}
				} else if (request.reqStartIndex >= onePageCount
						&& mAdapter != null) {
					repFileInfoList.addAll(request.repFileInfoList);
					mAdapter.notifyDataSetChanged();
				}
				if (repFileInfoList != null) {
					if (request.repFileInfoList.size() >= onePageCount) {
						isPaging = true;
						startIndex += onePageCount;
					} else {
						isPaging = false;
					}
					isLastRow = false;
					isLoading = false;
				} else {
					isPaging = false;
				}
				if (isPaging && mFileViewInteractionHub != null) {
					String path = mFileViewInteractionHub.getCurrentPath();
					startRequestData(path);
				}
			} else {
				dealFailRequest();
				LogUtil.d("MyBackupMessageActivity",
						"GetServerFileOnDirRequest fail");
				if (mActivity != null) {
					ToastUtils.showErrorDialog(mActivity);
				}
			}
		}
	}

	/**
	 * A new adapter is built on each first page and on each failure. Nothing is copied from the
	 * old adapter, so its selection is dropped.
	 */
	private void initAdapter() {
		mAdapter = new FileListAdapter(mActivity,
				R.layout.file_browser_item, repFileInfoList,
				mFileViewInteractionHub, mFileIconHelper, clientInfo);
		mFileListView.setAdapter(mAdapter);
	}

	/**
	 * Position 0 creates a folder. Position 1 opens the upload picker with the current path as the
	 * upload target.
	 */
	@Override
	public void onSelectedAddFileMenuItem(int position) {
		if (mFileViewInteractionHub != null) {
			if (position == 0) {
				mFileViewInteractionHub.onOperationCreateFolder();
			} else if (position == 1) {
				Intent intent = new Intent(getActivity(),
						SelectUploadActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("tabIndex", 64);
				mBundle.putInt("uploadMode", 2);
				mBundle.putString("uploadPath",
						mFileViewInteractionHub.getCurrentPath());
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);
			}
		}

	}

	@Override
	public String[] initAddFileMenu() {
		return new String[] {
				mActivity.getString(R.string.common_menu_add_createfolder),
				mActivity.getString(R.string.common_menu_add_uploadfile_here), };
	}

	/**
	 * In the editor, position 0 returns to the editor fragment. Any other position picks a level
	 * from the hub's path list, and a position beyond that list is ignored.
	 */
	@Override
	public void onSelectedSpinnerItem(int position) {
		if (mFileViewInteractionHub != null) {
			if (isEditorActivity && position == 0
					&& mActivity instanceof FileEditorActivity) {
				((FileEditorActivity) mActivity).goFileEditorFragment();
			} else {
				List<FileInfo> dirLevelList = mFileViewInteractionHub
						.getDirLevelList();
				if (position < dirLevelList.size()) {
					FileInfo mFileInfo = dirLevelList.get(position);
					String filePath = mFileInfo.filePath;
					if (filePath != null) {
						LogUtil.d("spinner", "position == " + position
								+ ",filePath != null");
						// Keeps the entries up to and including the chosen one: levels [root, A,
						// B] with position 1 leave [root, A] and open A.
						List<FileInfo> mReDirLevelList = new ArrayList<FileInfo>();
						for (FileInfo fileInfo : dirLevelList) {
							mReDirLevelList.add(fileInfo);
							if (fileInfo.filePath == filePath) {
								break;
							}
						}
						mFileViewInteractionHub.setDirLevelList(mReDirLevelList);
						mFileViewInteractionHub.setCurrentPath(filePath);
						mFileViewInteractionHub.refreshFileList();
					} else {
						// Entries without a path are handled only when opened from the all-client
						// list: position 0 selects the all-files tab and position 1 goes back.
						if (mNextFragmentId == ALL_CLIENT_FRAGMENT_ID
								&& mActivity != null) {
							if (position == 0) {
								if (mActivity instanceof HomeActivity) {
									((HomeActivity) mActivity).setChecked(R.id.all_files);
								} else if (mActivity instanceof FileEditorActivity) {
									((FileEditorActivity) mActivity).setChecked(R.id.all_files);
								}
							} else if (position == 1) {// go back
								LogUtil.d("spinner", "position == 1,filePath == null");
								onBackPressed();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Outside the editor this returns a new empty list. In the editor it returns the activity's
	 * own mFileInfos list.
	 */
	@Override
	public ArrayList<FileInfo> getCopyOrMoveFiles() {
		ArrayList<FileInfo> mlist = new ArrayList<FileInfo>();
		if (mActivity instanceof FileEditorActivity) {
			mlist = ((FileEditorActivity) mActivity).mFileInfos;
		}
		return mlist;
	}

	@Override
	public int getCopyOrMoveType() {
		int type = 0;
		if (mActivity instanceof FileEditorActivity) {
			type = ((FileEditorActivity) mActivity).type;
		}
		return type;
	}

	@Override
	public void finishActivity() {
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Shows the notify view and sets the flag only when the changed file's parent equals the
	 * current path. The timer then reloads the list. Every notification is also passed to the base
	 * class.
	 */
	@Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
		LogUtil.d("all file", "Notify : ChangeType : " + request.ntfChangeType
				+ ",ChangeFile Path : " + request.ntfFileInfo);
		if (mTitleManager != null && request.ntfFileInfo != null) {
			File mFile = new File(request.ntfFileInfo.filePath);
			String parent = mFile.getParent();
			if (mFileViewInteractionHub != null
					&& mFileViewInteractionHub.getCurrentPath().equals(parent)) {
				isshowNotifyView = true;
				mTitleManager.showNotifyView(true);
			}
		}
		super.onClientBackupInfoChange(request);
	}

	private int mChangedType = 0;

	/**
	 * Synchronized with stopCheckRefresh. The first tick comes after 10 s. Each tick runs
	 * needRefresh and then restarts the check, which cancels the current timer and schedules a new
	 * one, so checks keep coming about every 10 s.
	 */
	private synchronized void startCheckRefresh() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				needRefresh();
				// not again once stopCheckRefresh ran
				synchronized (BackupMessageFragment.this) {
					if (mTimer != null)
						startCheckRefresh();
				}
			}
		}, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
	}

	private synchronized void stopCheckRefresh() {
		mChangedType = 0;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Runs on the timer thread. It reloads on the UI thread only when a notification is pending,
	 * an adapter exists and edit mode is off, so a selection in progress is not replaced.
	 * onRefreshFileList clears the flag, so one notification gives one reload.
	 */
	private void needRefresh() {
		boolean isCanRefresh = mAdapter != null && !mAdapter.isEdit();
		if (isshowNotifyView && (mActivity != null) && isCanRefresh) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mFileViewInteractionHub != null) {
						mFileViewInteractionHub.refreshFileList();
					}
				}
			});
		}
	}
	
	/**
	 * Refresh button: when logged in, the list reloads at once; when neither logged in nor logging
	 * in, LoginService is asked to reconnect. With no LoginService instance only a log line is
	 * written.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_error_refresh:
			LoginService loginserver = LoginService.getInstance();
			if (loginserver == null) {
				LogUtil.d(LOG_TAG, "  loginserver == null ");
				
			} else {
				LogUtil.d(LOG_TAG, " --- refresh loginService.isLogined() = " + loginserver.isLogined() +" loging=" + loginserver.isLogining());
				if (loginserver.isLogined()) {
					reConnectionServer();
				} else if (!loginserver.isLogining()) { // a login already in progress is not restarted
					loginserver.reConnect();
				}
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Hides the empty view first so the list shows again, then reloads the current path.
	 */
	private void reConnectionServer() {
		showEmptyView(false);
		if (mFileViewInteractionHub != null) {
			mFileViewInteractionHub.refreshFileList();
		}
	}
	
	/**
	 * After a successful login the current path reloads.
	 */
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		LogUtil.d(LOG_TAG, " ---- BaseContentFragment --- onLoginSuccess ");
		reConnectionServer();
	}
}
