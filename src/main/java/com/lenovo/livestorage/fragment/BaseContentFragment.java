/*
 * Shows one server-side media category as grouped, paged lists and handles what goes with it:
 * loading, sorting, scene filtering, multi-select file operations and change notices. Loading runs
 * in two stages. getGroupInfos asks the server for groups using the saved sort type and scene
 * filter, and bindGroupData hands them to the subclass's adapter. The adapter then asks through
 * mAdapterToFragmentListener for file pages, which getserverFileInfos fetches and refreshData
 * pushes into the adapter on the UI thread. Change notices, a 10-second polling timer and a
 * delayed reload after file operations all lead back to getGroupInfos, which clears the collected
 * change bits.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.adapter.ImageAdapter;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.request.GetFileCountInGroupRequest;
import com.lenovo.livestorage.server.request.GetGroupInfoRequest;
import com.lenovo.livestorage.server.request.GetServerFileOnCategoryRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedDirDetailedRequest;
import com.lenovo.livestorage.server.request.PostBigDataRequest;
import com.lenovo.livestorage.server.request.ReNameFileRequest;
import com.lenovo.livestorage.server.utils.ByteUtil;
import com.lenovo.livestorage.util.FileHelper;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.utils.FileOperationHelper;
import com.lenovo.livestorage.view.SceneFilterView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the file type (initFileType), the sort menu (initMenu, getMenuFlag) and the
 * list adapter (initAdapter), and may override the layout and list ids. The image subclass
 * (ImageFragment) also gets the scene filter and album handling, which several methods switch on
 * with instanceof checks.
 */
public abstract class BaseContentFragment extends BaseTitleBarFragment implements
        View.OnClickListener, TitleManager.TitleMenuListener, TitleManager.TitleMultiListener,
        FileOperationHelper.IOperationProgressListener,
        GetSpecifiedDirDetailedRequest.GetSpecifiedDirDetailedRequestListener {
    /**
     * Origin constants for the constructor argument; COMEFROM_WHERE is static, so the value from
     * the most recently constructed instance applies to every instance.
     */
    public static int COMEFROM_HOME = 0;
    public static int COMEFROM_MYBACKUP = 1;
    static int COMEFROM_WHERE = COMEFROM_HOME;
    protected Activity mActivity;
    public ListView mListView;
    /**
     * Sort type sent to the server; -1 means not yet chosen, so setGroupInfoReqParams loads the
     * saved value on first use.
     */
    int SORT_TYPE = -1;
    /**
     * Media type for both group and file requests, filled from initFileType in onAttach before
     * onCreate sends the first request.
     */
    int FILE_TYPE = 1;
    public BaseContentAdapter mAdapter;
    private int mHandleLayoutHeight;
    private TextView mNoDataTV;
    private ProgressDialog progressDialog;
    private View mConnectErrorLayout;
    private static final String TAG = "BaseContentFragment";
    /**
     * Sort type of the last group request sent, compared in onSelectedMenuItem to skip reloading
     * when the same sort is picked again.
     */
    protected int mPreSortType = -1;
    private LinearLayout mHandleFilelayout;
    private LinearLayout mHandleMorelayout;
    private LinearLayout mHandleShowlayout;
    private TextView mSelectNumDeleteTV,mSelectNumDownloadTV,mSelectNumMoveTV,mSelectNumCopyTV;
    private Button mRenameBtn, mDetailsBtn;
    private Button mOpenFileBtn;
    /**
     * Toggled by the "more" button; showHandlerLayout shows the extra row only while this is true
     * and multi-select is on.
     */
    private boolean mShowMoreLayout;
    private TextView mSelectDeleteTV,mSelectDownloadTV,mSelectMoveTV,mSelectCopyTV;
    private LinearLayout mDeleteBtn;
    private LinearLayout mDownloadBtn;
    private LinearLayout mMoveBtn;
    private LinearLayout mCopyBtn;
    private static final String TAG_GETDATA = "GetData";
    private static final String TAG_HANDLE_FILE = "HandleFile";
    /**
     * The what code for the delayed reload posted by onRequestFinish and cleared in onDestroy.
     */
    private static final int MESSAGE_REFLAH = 123;
    private static final int delayRefresh = 2000;//文件操作完成后延迟刷新的时间(ms)
    /**
     * Period of the change-polling timer, 10 000 ms.
     */
    private static final long REFRESH_PERIOD = 1000 * 10;
    private ImageView mSceneBtn,mSceneBtnAdd;
    /**
     * Scene filter chosen inside an opened album; while set it overrides the saved scene for album
     * file requests and is not written to preferences.
     */
    private Set<String> mAlbumScene;
    private SceneFilterView mSceneFilterView;
    private FrameLayout mSceneSelect;
    /**
     * Set by the adapter through initAlbumDir; when not empty, title resets restore mTitleStr, and
     * search uses this directory as its target.
     */
    private String mAlbumDir;
    private String mTitleStr;
    private RequestSessionBase mGetGroupInfoRequest;
    /**
     * Set when a matching change notice arrives while paused; onResume then reloads once and
     * clears it.
     */
    private boolean mNeedRefresh;

    /**
     * Callbacks from the adapter back into the fragment: paging requests, selection changes, group
     * jumps, progress and album title or directory.
     */
    BaseContentAdapter.AdapterToFragmentListener mAdapterToFragmentListener = new  BaseContentAdapter.AdapterToFragmentListener(){

        // Called when the list reaches the end of a group's loaded files; forwards the group id,
        // start index and count unchanged to the server request.
        @Override
        public void getNextPageFiles(String groupId, int startIndex, int count) {
            //通知List滑动到底部需要获取更多文件
            getserverFileInfos(groupId,startIndex,count);
        }

        @Override
        public void mutilSelectModeChanged(boolean isMutliselectMode,
                int selectedFileNum,int selectedGroupNum) {
            // The select-all checkbox is checked only when every file on the page is selected,
            // e.g. 5 selected of 5 gives true, 4 of 5 gives false.
            if(mTitleManager != null && mAdapter != null){
                LogUtil.d("SelectFile", "selectedFileNum = " + selectedFileNum + " mAdapter.getFilesNum() = " + mAdapter.getFilesNumInPage());
                mTitleManager.setCheckBoxState(selectedFileNum == mAdapter.getFilesNumInPage());
            }
            changeMutilTitle(isMutliselectMode);
            showHandlerLayout(isMutliselectMode, selectedFileNum,selectedGroupNum);
        	
        }

        // Scrolls the list so that the clicked group's row at this adapter position is at the top.
        @Override
        public void clickGroup(int position) {
        	LogUtil.d("ClickGroup", "position = " + position + " pre = " + mListView.getFirstVisiblePosition());
            mListView.setSelection(position);
        	
        }

        // Records that the adapter asked for the spinner, so the file-page response in
        // getserverFileInfos leaves it showing on success.
        @Override
        public void showProgress(boolean show) {
        	LogUtil.d(TAG, "AdapterToFragmentListener.showProgress() -- show="
					+ show);
        	isMultShowProgress = show;
            BaseContentFragment.this.showProgress(show);
        }
		@Override
		public void showTitle(String title) {
			// The title is also stored so that onResume, exitMulti and onBackPressed can restore
			// it in album view.
			mTitleManager.changeTitle(title);
			mTitleStr=title;
		}
		@Override
		public void initAlbumDir(String dir) {
			mAlbumDir=dir;
		}
    };
    /**
     * Server time from the last group response, passed to the adapter on each bind.
     */
    private long mServerTime;
    /**
     * Runs on the thread that created the fragment, so the delayed reload calls getGroupInfos
     * there; it only handles MESSAGE_REFLAH.
     */
    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFLAH:
                    LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onRequestFinish Refreshing -- " );
                    getGroupInfos();
                    break;
            }
        }
    };
    /**
     * Start times for logging how long the group and file requests take.
     */
    private long getGroupstarttime = 0;
    private long getFiletarttime = 0;
	/**
	 * Set when a rename finishes instead of scheduling a reload; getGroupInfos clears it.
	 */
	private boolean isRenamed;

    /**
     * Resets the shared static origin to COMEFROM_HOME.
     */
    public BaseContentFragment() {
        super();
        COMEFROM_WHERE = COMEFROM_HOME;
    }

    /**
     * Stores the given origin in the static field shared by all instances.
     */
    public BaseContentFragment(int whereFrom) {
        super();
        COMEFROM_WHERE = whereFrom;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("HomeActivity", "baseContentFragment onAttach");
        LogUtil.d(TAG, "onAttach");
        mActivity = activity;
        // FILE_TYPE must be set here, before onCreate builds the first group request from it.
        FILE_TYPE = initFileType();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("HomeActivity", "baseContentFragment onCreate");
        LogUtil.d(TAG, "onCreate");
        mNeedRefresh  = false;
        // The first group request goes out before the view exists; showNoDataView and
        // showConnectErrorView return early while their views are still null. The polling timer
        // also starts here and is stopped in onDestroy.
        getGroupInfos();
        startCheckRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d("HomeActivity", "baseContentFragment onCreateView");
        LogUtil.d(TAG, "onCreateView");
        // Layout id comes from getLayoutViewResId, so subclasses can swap the layout as long as it
        // has the views initView looks up.
        View view = inflater.inflate(getLayoutViewResId(), container, false);
        initView(view);
        return view;
    }

    /**
     * Shows either the empty-state text or the list; does nothing until both views exist.
     */
    private void showNoDataView(boolean showNoDataView) {
        if (mNoDataTV == null || mListView == null)
            return;

        mNoDataTV.setVisibility(showNoDataView ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(showNoDataView ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Showing the error hides the list, the empty text and the scene button. Hiding it only
     * restores the scene button; list visibility is left to showNoDataView, which bindGroupData
     * calls.
     */
    private void showConnectErrorView(boolean show) {
        if (mConnectErrorLayout == null || mListView == null)
            return;

        mConnectErrorLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            mListView.setVisibility(View.INVISIBLE);
            mNoDataTV.setVisibility(View.INVISIBLE);
        }
        if (null != mSceneSelect) {
            mSceneSelect.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("HomeActivity", "baseContentfragment onResume() mactivity=" + (mActivity == null ? " null " :
            mActivity.getClass().getSimpleName()) + " getactivity() = " + (getActivity() == null ? " null " :
                getActivity().getClass().getSimpleName()));
        LogUtil.d(TAG, "base onResume this = " + this + " ; id=" + getId() + " class=" + getClass());
        LogUtil.d(TAG, "mNeedRefresh=" + mNeedRefresh);
        // A change notice arrived while paused, so doClientBackupInfoChenged set the flag instead
        // of reloading; reload once now.
        if(mNeedRefresh){
            //暂停的时候接收到了变化的通知，进行refresh
            getGroupInfos();
            mNeedRefresh = false;
        }
        //相册场景，重设标题
        if(!TextUtils.isEmpty(mAlbumDir))
			mTitleManager.changeTitle(mTitleStr);
		
    }

    @Override
    public void onDestroy() {
        LogUtil.d("HomeActivity", "baseContentFragment onDestory");
        LogUtil.d(TAG, "onDestroy");
        // The dialog is dismissed first so it does not outlive the fragment.
        showProgress(false);
        // Removes the group and file list listeners, the pending refresh and the polling timer,
        // so no callbacks reach this fragment after it is destroyed.
        getServer().removeResponseListener(GetGroupInfoRequest.RequestId);
        getServer().removeResponseListener(GetServerFileOnCategoryRequest.RequestId);
        mDelayHandler.removeMessages(MESSAGE_REFLAH);
        stopCheckRefresh();
        // Passes null to savePicScene as the fragment goes away.
        savePicScene(null);
        super.onDestroy();
    }

    /**
     * Default layout and list ids; a subclass that overrides one must override the other to match.
     */
    int getLayoutViewResId() {
        return R.layout.audio_fragment;
    }

    int getListViewResId() {
        return R.id.audio_list;
    }

    protected void initView(View view) {
        mListView = (ListView) view.findViewById(getListViewResId());
        // Universal Image Loader pauses image loading while the list scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
        LogUtil.d(TAG, "oncreateView mlistView.padding = "
                + mListView.getPaddingBottom());
        // Starts with no bottom padding because the bottom action bar is hidden until multi-select
        // begins.
        setListViewPadding(false);
        mNoDataTV = (TextView) view.findViewById(R.id.content_no_data);
        mConnectErrorLayout = view
                .findViewById(R.id.connect_error_hint_layout);
        final TextView tv = (TextView) view
                .findViewById(R.id.login_info_error_title);
        tv.setText(getString(R.string.common_error_network_interrupt));
        TextView hint5TextView = (TextView) view
                .findViewById(R.id.selectpage_error_hint_5);
        hint5TextView.setVisibility(View.GONE);
        final Button btn = (Button) view
                .findViewById(R.id.connect_error_refresh);
        btn.setOnClickListener(this);
        initHandleLayout(view);
        // Only the image subclass has the scene selector views; for other subclasses these fields
        // stay null and every scene-related method checks for that.
        if (this instanceof ImageFragment){
            mSceneSelect = (FrameLayout)view.findViewById(R.id.scene_select);
            mSceneBtn = (ImageView)view.findViewById(R.id.scene_select_iv);
            mSceneBtnAdd = (ImageView)view.findViewById(R.id.scene_select_add);
            mSceneFilterView = (SceneFilterView)view.findViewById(R.id.scene_filter);
            mSceneSelect.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mSceneFilterView.setVisibility(View.VISIBLE);
                    mSceneSelect.setVisibility(View.GONE);
                    Set<String> scene = SharedPreferUtils.getScene(mActivity,
                            "prefs_filter_scene", new HashSet<String>());
                    // Inside an album the album's own filter is shown instead of the saved global
                    // one.
                    if(mAlbumScene != null){
                        scene = mAlbumScene;
                    }
                    mSceneFilterView.setScene(scene);
                }
            });
            
            // Finishing a selection updates the icon and applies the filter through setSence;
            // cancelling only brings the button back.
            mSceneFilterView.setOnSelectListener(new SceneFilterView.OnSelectListener(){

                @Override
                public void onSelectFinish(Set<String> set) {
                    setSceneSelectBg(set);
                    setSence(set);
                    mSceneSelect.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSelectCancle() {
                    mSceneSelect.setVisibility(View.VISIBLE);
                }
                
            });
            // Shows the saved filter and its icon as soon as the view is built.
            Set<String> scene = SharedPreferUtils.getScene(mActivity,
                    "prefs_filter_scene", new HashSet<String>());
            mSceneFilterView.setScene(scene);
            setSceneSelectBg(scene);
        }
    }

    @Override
    void initTitle() {
        mTitleManager.showContentTitle(this);
        // Search reads the current title and album directory lazily, so it follows album changes
        // without re-registering.
        mTitleManager.initSearchListener(new TitleManager.SearchListener(){

			@Override
			public String initSearchTitle() {
				return mTitleStr;
			}

			@Override
			public String initSearchTargetDir() {
				return mAlbumDir;
			}
        	
        });

    }

    /**
     * menuItem indexes getMenuFlag, which maps menu positions to server sort types.
     */
    @Override
    public void onSelectedMenuItem(int menuItem) {
        LogUtil.d("Menu", "onSelectedMenuItem position=" + menuItem + " mPreSortType=" + mPreSortType);
        int[] menuFlag = getMenuFlag();
        if (menuFlag == null)
            return;

        // Example: menuFlag {2, 3} and menuItem 1 give SORT_TYPE 3; if the last request also used
        // 3, nothing reloads. An index past the array keeps the old sort type and still reloads.
        if (menuItem < menuFlag.length)
            SORT_TYPE = menuFlag[menuItem];
        if (menuItem < menuFlag.length && mPreSortType == SORT_TYPE)
            return;
        // A new sort leaves album view and shows files, so the reload starts from the top-level
        // grouped list.
        if (mAdapter instanceof ImageAdapter)
	        {
	        	((ImageAdapter) mAdapter).mAlbumEntered=false;
	        	((ImageAdapter) mAdapter).mShowFiles=true;
	        }
        mTitleManager.changeTitle(mTitleManager.getTitleStr(initContentTitle()));
        // The choice is saved under the per-type key from getSortTypeKey, so each category
        // remembers its own sort.
        saveSortType();
        // 排序方式变化
        getGroupInfos();
    }

    /**
     * Server sort type for each menu position, in the same order as initMenu.
     */
    public abstract int[] getMenuFlag();

    /**
     * Scene names from the most recent request. Each request rebuilds it, and setSence compares a
     * new selection against it.
     */
    String[] SCENE = new String[0];

    /**
     * When shouldRefresh is false the equality check is skipped and the filter is always
     * re-applied. In an open album it reloads that album through a file-count request. Otherwise
     * it saves the filter and reloads the groups. In both cases it reports the chosen scenes with
     * PostBigDataRequest.
     */
    private void setSence(Set<String> scene, boolean shouldRefresh) {
        if (!(this instanceof ImageFragment))
            return;
        // Sets are compared ignoring order: {Food, Mountain} against SCENE [Mountain, Food]
        // matches, since the sizes are equal and compareScene finds every name.
        boolean same = (shouldRefresh && SCENE != null && scene.size() == SCENE.length && compareScene(scene, SCENE));
        
        if(!same){
            if (mAdapter instanceof ImageAdapter) {
                final ImageAdapter adapter = (ImageAdapter) mAdapter;
                // The album filter is kept only in mAlbumScene; the saved global filter is not
                // changed.
                if(adapter != null && adapter.mAlbumEntered){
                	mAlbumScene = scene;
                    final GroupInfo info = adapter.getGroupInfo();
	                    // The count response reloads the open album with its new total; the group
	                    // id and scene list are set on the request below before it is sent.
	                    GetFileCountInGroupRequest countGetter = new GetFileCountInGroupRequest(
	                            new GetFileCountInGroupRequest.onGetFileCountListener() {
	                                @Override
	                                public void onRequestError(RequestBase request) {
	                                    LogUtil.e(
	                                            "getFileCount",
	                                            "onRequestError("
	                                                    + request.errorString
	                                                    + ")");
	                                    showProgress(false);
	                                    if (request.errorCode == -1) {
	                                        showConnectErrorView(true);
	                                    } else if (request.errorCode == -4) {
	                                        ToastUtils.showTimeOutToast(mActivity);
	                                    }
	                                }
	            
	                                @Override
	                                public void onGetCount(int count,int total) {
	                                    showConnectErrorView(false);
	                                    LogUtil.e("getFileCount", "onGetCount("
	                                            + total + ", success = " + count);
	                                    // count is the result code: a failure only hides the dialog.
	                                    showProgress(false);
	                                    if (count != 0 ) {
	                                        return;
	                                    }
	                                    if (mActivity != null) {
	                                        adapter.reloadData(info,total);
	                                    }
	                                }
	                            });
	                    countGetter.reqGroupId=info.groupId;
		                int length = scene.size();
		                // An empty set becomes an empty array, which the log marks as "All".
		                if (length == 0) {
		                    SCENE = new String[0];
		                    LogUtil.d(
		                            "getFileCount",
		                            "+++++send dataerror getserverFileInfos Scene = All");
		                } else {
		                    SCENE = new String[length];
		                    StringBuilder format = new StringBuilder();
		                    Iterator<String> iterator = scene.iterator();
		                    for (int i = 0; i < length; i++) {
		                        SCENE[i] = iterator.next();
		                        format.append(SCENE[i]).append(",");
		                    }
		                    LogUtil.d("getFileCount",
		                                    "+++++send dataerror getserverFileInfos Scene ="
		                                    + (format.length() == 0 ? "ALL" : format.toString()));
		                    
		                }
		                countGetter.reqScene = SCENE;
						showProgress(true);
	                    sendRequest(countGetter);

                	
                }else{
	                // Outside an album the filter is saved first because getGroupInfos reads the
	                // scene from preferences.
	                savePicScene(scene);
	                getGroupInfos();
                }
                PostBigDataRequest postBigDataRequest = new PostBigDataRequest(new PostBigDataRequest.PostBigDataRequestListener(){

					@Override
					public void onRequstResult(PostBigDataRequest request) {
						LogUtil.i("PostBigData", "onRequstResult " + request.repResult);
					}

					@Override
					public void onRequestError(RequestBase request) {
						LogUtil.i("PostBigData", "onRequestError");
					}
                	
                });
                postBigDataRequest.ReqEventAction = "server_picture";
                postBigDataRequest.ReqEventLabel = "picture_label_click";
                String type="";
                // Scenes are joined with commas and the trailing comma removed, e.g. {Food,
                // Mountain} gives "Food,Mountain" in set order; an empty set sends "".
                if (scene != null && scene.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String mScene : scene) {
                        sb.append(mScene).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    type=sb.toString();
                }
                postBigDataRequest.addUserParam(new String[]{LiveStorageApplication.getInstance().getClientId(),type});
                sendRequest(postBigDataRequest);

            }if(mAdapter == null){
            	savePicScene(scene);
            }
        }
    }

    /**
     * Uses shouldCheck as the equality-check flag, then sets it back to true, so after reloadScene
     * only the next selection skips the check.
     */
    private void setSence(Set<String> scene){
        setSence(scene, shouldCheck);
        if(!shouldCheck){
            shouldCheck = true;
        }
    }
    
    /**
     * Removes each selected name from a list copy of lastScene and stops at the first name it
     * cannot find. With equal sizes checked by the caller, true means both hold the same names:
     * {A, B} against [B, A] leaves the list empty and returns true.
     */
    private boolean compareScene(Set<String> scene, String[] lastScene) {
        List<String> list = new ArrayList<>();
        boolean equels = true;
        for (String name : lastScene) {
            list.add(name);
        }
        for (String name : scene)
            if (!list.remove(name)) {
                equels = false;
                break;
            }
        return equels;
    }

    private void saveSortType() {
        String type = getSortTypeKey();
        SharedPreferUtils.setSortType(mActivity, type, SORT_TYPE);
    }

    /**
     * The preference key depends on initFileType: video, music and document each have their own
     * key, and any other type uses the picture key.
     */
    private String getSortTypeKey() {
        String type = "prefs_sort_picture";
        switch (initFileType()) {
            case FileInfo.VIDEO_TYPE:
                type = "prefs_sort_video";
                break;
            case FileInfo.MUSIC_TYPE:
                type = "prefs_sort_music";
                break;
            case FileInfo.DOCUMENT_TYPE:
                type = "prefs_sort_doc";
                break;
        }
        LogUtil.d("SortType", "getSortTypeKey -- key = " + type);
        return type;
    }

    /**
     * 保存图片的scene
     */
    private void savePicScene(Set<String> scene) {
        SharedPreferUtils.setScene(mActivity,
                "prefs_filter_scene", scene);

    }
    
    /**
     * Cleared by reloadScene so the next scene selection is applied even if it matches SCENE.
     */
    private boolean shouldCheck = true;

    @Override
    public void selectMutilCheckbox(boolean isSelect) {
        // The title bar's select-all checkbox selects or clears every file through the adapter.
        if (mAdapter != null)
            mAdapter.selectAllFiles(isSelect);
    }

    @Override
    public abstract String[] initMenu();

    /**
     * Leaves multi-select from the title bar and puts the album title back, since the multi-select
     * title replaced it.
     */
    @Override
    public void exitMulti() {
		LogUtil.d("TitleBack", "exitMulti mAdapter= " + (mAdapter == null ? " null " :mAdapter.mIsMultiMode) + " ; mAlbumDir="+mAlbumDir+" mtitlestr="+ mTitleStr);
        if (mAdapter != null && mAdapter.mIsMultiMode) {
            mAdapter.changeSelectMode();
            //相册场景，重设标题
            if(!TextUtils.isEmpty(mAlbumDir))
    			mTitleManager.changeTitle(mTitleStr);
        }
    }

    /**
     * Same as exitMulti without restoring the title; the return value tells onBackPressed whether
     * the back press was used.
     */
    private boolean exitMultiMode() {
    	LogUtil.d("TitleBack", "exitMultiMode mAdapter= " + (mAdapter == null ? " null " :mAdapter.mIsMultiMode) + " ; mAlbumDir="+mAlbumDir+" mtitlestr="+ mTitleStr);
    	if (mAdapter != null && mAdapter.mIsMultiMode) {
            mAdapter.changeSelectMode();
            return true;
        }
    	return false;
    }

    abstract int initFileType();

    /**
     * Values for one group request, copied field by field onto GetGroupInfoRequest in
     * getGroupInfos.
     */
    class GroupInfoReqParams {
        public int reqGroupType;
        public int reqFileType;
        public String reqClientId;

        @Override
        public String toString() {
            return "GroupInfoReqParams [reqGroupType=" + reqGroupType
                    + ", reqFileType=" + reqFileType + ", reqClientId="
                    + reqClientId + "]";
        }
    }

    /**
     * Client id is "-1" for every request. Example: a new video fragment has SORT_TYPE -1, so it
     * reads the saved value under "prefs_sort_video", or 2 if none is saved.
     */
    void setGroupInfoReqParams(GroupInfoReqParams reqParams) {
        reqParams.reqClientId = "-1";
        reqParams.reqFileType = FILE_TYPE;
        if (SORT_TYPE < 0) {
            SORT_TYPE = SharedPreferUtils.getSortType(mActivity,
                    getSortTypeKey(), 2);
        }
        reqParams.reqGroupType = SORT_TYPE;
    }

    /**
     * Values for one file-page request, copied onto GetServerFileOnCategoryRequest in
     * getserverFileInfos.
     */
    class FileInfoReqParams {
        public int reqMediaType;
        public int reqDisplayMode;
        public int reqSortMode;
        public String reqGroupId;
        public int reqStartIndex;
        public int reqCount;
        public String reqClientId;
        
        @Override
        public String toString() {
            return "FileInfoReqParams [reqMediaType=" + reqMediaType
                    + ", reqDisplayMode=" + reqDisplayMode + ", reqSortMode="
                    + reqSortMode + ", reqGroupId=" + reqGroupId
                    + ", reqStartIndex=" + reqStartIndex + ", reqCount="
                    + reqCount + ", reqClientId=" + reqClientId + "]";
        }
    }

    /**
     * Start index, count and group id are left for the caller to fill.
     */
    void setFileInfoReqParams(FileInfoReqParams reqParams) {
        reqParams.reqClientId = "-1";
        reqParams.reqMediaType = FILE_TYPE;
        reqParams.reqSortMode = SORT_TYPE;
    }

    void getGroupInfos() {
        GroupInfoReqParams reqParams = new GroupInfoReqParams();
        setGroupInfoReqParams(reqParams);
        // Recorded before sending so that onSelectedMenuItem can tell whether a newly picked sort
        // differs from this one.
        mPreSortType = reqParams.reqGroupType;
        GetGroupInfoRequest groupRequest = new GetGroupInfoRequest(
                new GetGroupInfoRequest.GetGroupInfoRequestListener() {
                    // Error -1 shows the full-screen connect error with its refresh button; -4
                    // shows the timeout toast. Other codes only hide the spinner.
                    @Override
                    public void onRequestError(RequestBase request) {
                        LogUtil.d(
                                TAG_GETDATA,
                                "+++++back  "
                                        + "onGroupInfoGeted onRequestError  request = "
                                        + (request == null ? " null "
                                                : " errorCode="
                                                        + request.errorCode
                                                        + " errorStr="
                                                        + request.errorString));
                        LogUtil.d("BaseActivity", "onRequestError 1");
                        showProgress(false);
                        if (request != null) {
                            if (request.errorCode == -1) {
                                showConnectErrorView(true);
                            } else if (request.errorCode == -4) {
                                ToastUtils.showTimeOutToast(mActivity);
                            }
                        }
                    }

                    @Override
                    public void onGroupInfoGeted(GetGroupInfoRequest request) {
                        LogUtil.d(TAG_GETDATA, "+++++back  dataerror "
                                + "onGroupInfoGeted request.repResult = "
                                + request.repResult + " sequenceId="
                                + request.getSequenceId());
                        LogUtil.d("starttime", "onGroupInfoGeted" + " time="
                                + (System.currentTimeMillis() - getGroupstarttime));
                        LogUtil.d("BaseActivity", "onGroupInfoGeted 1");
                        showConnectErrorView(false);
                        // Result 0 binds the groups and keeps the spinner only if the adapter is
                        // about to load files. Result 1 hides it and shows the error dialog.
                        if (request.repResult == 0) {
                            LogUtil.d(TAG_GETDATA, "+++++back dataerror "
                                    + "onGroupInfoGeted  size= "
                                    + request.repGroupInfoList.size()+" serverTime="+request.repServerTime);
                            for (int i = 0; i < request.repGroupInfoList.size(); i++) {
                                GroupInfo groupInfo = request.repGroupInfoList.get(i);
                                LogUtil.d(TAG_GETDATA, " ++ onGroupInfoGeted = "
                                        + groupInfo.toString());
                            }
                            mServerTime=request.repServerTime;
                            bindGroupData(request.repGroupInfoList);
                            if (mSceneSelect != null && mSceneFilterView != null
                                    && mSceneFilterView.getVisibility() == View.GONE) {
                                mSceneSelect.setVisibility(View.VISIBLE);
                            }
                            // When the adapter shows files it will request a page, and that
                            // response hides the spinner.
                            if(mAdapter!= null && !mAdapter.getShowFile()){
                                showProgress(false);
                            }
                        }else if(request.repResult == 1){
                            showProgress(false);
                            ToastUtils.showErrorDialog(mActivity);
                        }
                    }

                });

        groupRequest.reqFileType = reqParams.reqFileType;
        groupRequest.reqGroupType = reqParams.reqGroupType;
        groupRequest.reqClientId = reqParams.reqClientId;
        // Only the image subclass sends a scene filter, read from preferences; other types send an
        // empty array.
        if (this instanceof ImageFragment) {
            Set<String> scene = SharedPreferUtils.getScene(mActivity,
                    "prefs_filter_scene", new HashSet<String>());

            int length = scene.size();
            if (length == 0) {
                SCENE = new String[0];
                LogUtil.d("GetData", "+++++send dataerror getGroupInfoRequest Scene = All");
            } else {
                SCENE = new String[length];
                StringBuilder format = new StringBuilder();
                Iterator<String> iterator = scene.iterator();
                for (int i = 0; i < length; i++) {
                    SCENE[i] = iterator.next();
                    format.append(SCENE[i]).append(",");
                }
                LogUtil.d("GetData",
                        "+++++send dataerror getGroupInfoRequest Scene ="
                        + (format.length() == 0 ? "ALL" : format.toString()));
            }
            groupRequest.reqScene = SCENE;
        } else {
        	groupRequest.reqScene = new String[0];
            LogUtil.d("GetData",
                    "+++++send dataerror getGroupInfoRequest Scene = All");
        }
        LogUtil.d("GetData", "+++++send dataerror getGroupInfoRequest : sequenceId="
                + groupRequest.getSequenceId() + " ; " + reqParams.toString());
        LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
        // Clears any group request listener still registered before the new group request goes out.
        if (server != null)
            server.removeResponseListener(GetGroupInfoRequest.RequestId);
        LogUtil.d("BaseActivity", "showProgress 1");
        // The spinner stays up until one of the response handlers hides it.
        showProgress(true);
        getGroupstarttime = System.currentTimeMillis();
        sendRequest(groupRequest);
        mGetGroupInfoRequest = groupRequest;
        // A fresh reload covers all pending changes, so the collected change bits, the rename flag
        // and the title-bar notice are all cleared.
        mChangedType=0;
        isRenamed=false;
        if(mTitleManager!=null)
        	mTitleManager.showNotifyView(false);

    }

    private LiveStorageAlertDialog detailsDialog;
    /**
     * True while the adapter has asked for the spinner; a successful file page then leaves it up,
     * and any hide request clears the flag.
     */
    private boolean isMultShowProgress;

    /**
     * Keeps at most one loading dialog, owned by the current activity. A dialog owned by a
     * different activity is dropped, and a new one is built for mActivity when needed. Hiding
     * cancels and forgets the dialog. Showing again reuses it.
     */
    @Override
    public void showProgress(boolean show) {
    	LogUtil.d("BaseActivity", "show = "+show);
        boolean nowActivitySame = true;
        if (progressDialog != null) {
			LogUtil.d(TAG,
					" ----- showProgress -- dialog.getContext()="
					+ progressDialog.getContext() + "  == nowContext ? " + (progressDialog.getContext() == mActivity)
							+ " ; Dialog.getOwnerActivity()=" + progressDialog.getOwnerActivity() + " == now activity ? " + (progressDialog.getOwnerActivity() == mActivity) 
									+ " ;;; progressDialog.isIndeterminate()" + progressDialog.isIndeterminate() 
			+ " " + progressDialog.isShowing());
        	//判断Dialog所属的activity是否是当前的activity
        	nowActivitySame = (progressDialog.getOwnerActivity() == mActivity);
        }
        
        // The old dialog reference is dropped without being cancelled; a later show builds a new
        // one.
        if (progressDialog != null && !nowActivitySame) {
            progressDialog.setOwnerActivity(null);
            progressDialog = null;
        }
        
        if(!show)
        	isMultShowProgress=false;
        if (!show && progressDialog == null) {
            LogUtil.d("BaseActivity", "cancel null mActivity=" + mActivity);
        } else if ((!show && progressDialog != null)
        		) {
            LogUtil.d("BaseActivity", "cancel  not null mActivity=" + mActivity);
        	progressDialog.cancel();
            progressDialog = null;
        } else if (show && progressDialog == null) {
            // Touching outside does not close the dialog; cancelling it, for example with back,
            // runs the listener below.
            progressDialog = new LiveStorageProgressDialog(mActivity,false);
            progressDialog.setOwnerActivity(mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog removes the group request listeners. getGroupInfos
            // clears the same id before it sends.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.d("BaseActivity", "onCancel mActivity = " + mActivity);
                    LiveStorageServer server = LiveStorageApplication
                            .getInstance().getLiveStorageServer();
                    if (server != null)
                        server.removeResponseListener(GetGroupInfoRequest.RequestId);
                }
            });
            progressDialog.setMessage(mActivity.getResources().getString(R.string.common_loading_data));
            LogUtil.d("BaseActivity", "show null mActivity=" + mActivity);
            progressDialog.show();
        } else if (show
                && progressDialog != null) {
            LogUtil.d("BaseActivity", "show not null mActivity=" + mActivity);
        	progressDialog.show();
        }
    }

    /**
     * Builds the subclass's adapter. bindGroupData passes null for the file list, so the adapter
     * starts with groups only and fetches pages through the listener.
     */
    abstract BaseContentAdapter initAdapter(
            List<GroupInfo> groupInfoList, List<FileInfo> fileInfoList,
            BaseContentAdapter.AdapterToFragmentListener listener);

    /**
     * 设置groupInfor数据
     */
    protected void bindGroupData(List<GroupInfo> fileInfoList) {
        // An empty or null group list hides the spinner and shows the empty text instead of the
        // list.
        if (fileInfoList == null || fileInfoList.size() == 0) {
        	
	        showProgress(false);
            showNoDataView(true);
            return;
        } else {
            showNoDataView(false);
        }
        LogUtil.d(TAG, "bindGroupData ---- mAdapter==null ? "
                + (mAdapter == null));
        // The first bind creates and attaches the adapter. Later binds replace its groups, sort
        // type and server time, and post the change notice to run after the current layout pass.
        if (mAdapter == null) {
            mAdapter = initAdapter(fileInfoList, null, mAdapterToFragmentListener);
            mAdapter.setServerTime(mServerTime);
            mAdapter.resetData();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setGroupInfoList(fileInfoList);
            mAdapter.setSortType(SORT_TYPE);
            mAdapter.setServerTime(mServerTime);
            mAdapter.resetData();
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "run --- notifyDataSetChanged---");
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        // The image adapter's rows carry their own spacing, so the list divider is removed.
        if (mAdapter instanceof ImageAdapter) {
            mListView.setDivider(null);
        }
    }

    
    /**
     * 从服务器上根据指定参数拉取文件；
     * SortType:按时间倒序还是顺序
     */
    void getserverFileInfos(String reqGroupId, int startindex, int count) {
        // Pages for one group are requested by start index and count; the response names which
        // slice it carries, so the adapter places each slice by reqStartIndex.
        GetServerFileOnCategoryRequest fileRequest = new GetServerFileOnCategoryRequest(
                new GetServerFileOnCategoryRequest.GetServerFileOnCategoryRequestListener() {

                    @Override
                    public void onServerFileGeted(GetServerFileOnCategoryRequest getFile) {
                        LogUtil.d(
                                TAG_GETDATA,
                                "-----back " + "dataerror"
                                        + " getserverFileInfos result = "
                                        + getFile.repResult + " sequenceId="
                                        + getFile.getSequenceId()
                                        + " reqGroupId=" + getFile.reqGroupId
                                        + " startIndex="
                                        + getFile.reqStartIndex + "  count="
                                        + getFile.reqCount
                                        + " getFile.size() = "
                                        + getFile.repFileInfoList.size()
                                        + " isMultShowProgress=" + isMultShowProgress);
                        // The spinner stays up only when the adapter requested it and the page
                        // succeeded; a failed result or a plain page load hides it.
                        if(!isMultShowProgress  || getFile.repResult != 0){
                        	showProgress(false);
                        }
                        if (getFile.repResult == 0) {
                            LogUtil.d(TAG_GETDATA,
                                    "---back getserverFileInfos.size() = "
                                            + getFile.repFileInfoList.size());
                            // An image adapter may take the page itself through setFileInfo. When
                            // it returns false, or for any other adapter, the page goes through
                            // refreshData.
                            if(!(BaseContentFragment.this instanceof ImageFragment) || (mAdapter == null) || !(mAdapter instanceof ImageAdapter) || !((ImageAdapter)mAdapter).setFileInfo(getFile.reqGroupId, getFile.repFileInfoList)){
                                refreshData(getFile.reqGroupId, getFile.reqStartIndex, getFile.reqCount,
                                        getFile.repFileInfoList);
                                LogUtil.d("starttime", "onServerFildGeted"
                                        + " sequenceId = " + getFile.getSequenceId()
                                        + " start=" + getFile.reqStartIndex + " count="
                                        + getFile.reqCount + " realcount="
                                        + getFile.repFileInfoList.size() + " time="
                                        + (System.currentTimeMillis() - getFiletarttime));
                            }
                        }
                    }

                    @Override
                    public void onRequestError(RequestBase request) {
                        LogUtil.d(TAG_GETDATA,
                                "+++++back getserverFileInfos onRequestError  request = "
                                        + (request == null ? " null "
                                                : " errorCode="
                                                        + request.errorCode
                                                        + " errorStr="
                                                        + request.errorString));
                        showProgress(false);
                        isMultShowProgress=false;
                        if (request != null) {
                            if (request.errorCode == -1) {
                                Toast.makeText(mActivity, R.string.common_error_network_interrupt,
                                        Toast.LENGTH_SHORT).show();
                            } else if (request.errorCode == -4) {
                                ToastUtils.showTimeOutToast(mActivity);
                            }
                        }
                    }
                });
        FileInfoReqParams reqParams = new FileInfoReqParams();
        setFileInfoReqParams(reqParams);
        reqParams.reqStartIndex = startindex;
        reqParams.reqCount = count;
        reqParams.reqGroupId = reqGroupId;
        fileRequest.reqMediaType = reqParams.reqMediaType;
        fileRequest.reqSortMode = reqParams.reqSortMode;
        fileRequest.reqStartIndex = reqParams.reqStartIndex;
        fileRequest.reqCount = reqParams.reqCount;
        fileRequest.reqClientId = reqParams.reqClientId;

        fileRequest.reqGroupId = reqParams.reqGroupId;
        if (this instanceof ImageFragment) {
            Set<String> scene = SharedPreferUtils.getScene(mActivity,
                    "prefs_filter_scene", new HashSet<String>());
            // Inside an open album the album filter overrides the saved one, so album pages match
            // the count request sent from setSence.
            final ImageAdapter adapter = (ImageAdapter) mListView.getAdapter();
            if(adapter != null && adapter.mAlbumEntered && mAlbumScene != null){
                scene = mAlbumScene;
            }
            int length = scene.size();
            if (length == 0) {
                SCENE = new String[0];
                LogUtil.d("GetData",
                        "+++++send dataerror getserverFileInfos Scene = All");
            } else {
                SCENE = new String[length];
                StringBuilder format = new StringBuilder();
                Iterator<String> iterator = scene.iterator();
                for (int i = 0; i < length; i++) {
                    SCENE[i] = iterator.next();
                    format.append(SCENE[i]).append(",");
                }
                LogUtil.d("GetData",
                        "+++++send dataerror getserverFileInfos Scene ="
                        + (format.length() == 0 ? "ALL" : format.toString()));
            }
            fileRequest.reqScene=SCENE;
        } else {
            fileRequest.reqScene  = new String[0];
            LogUtil.d("GetData",
                    "+++++send dataerror getGroupInfoRequest Scene = All");
        }
        LogUtil.d("starttime", "onServerFildGeted send -- sequenceId = " + fileRequest.getSequenceId()
                + " start=" + fileRequest.reqStartIndex + " count=" + fileRequest.reqCount);
        getFiletarttime = System.currentTimeMillis();
        sendRequest(fileRequest);
        LogUtil.d(TAG_GETDATA, "--- send dataerror getServerFile : sequenceId="
        		+ fileRequest.getSequenceId() + " " + reqParams);
    }

    /**
     * Runs the adapter update on the list view's UI queue; the page is dropped if the list or
     * adapter does not exist yet.
     */
    protected void refreshData(final String reqGroupId, final int startIndex, final int count,
            final List<FileInfo> repFileInfoList) {
        LogUtil.d(TAG_GETDATA, "refreshData mAdapter == null ? " + (mAdapter == null));
        if (mListView != null && mAdapter != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshData(reqGroupId, startIndex, count, repFileInfoList);
                }
            });
        }
    }

    /**
     * Finds the bottom action bar, routes all its buttons to onClick and reads the tab height used
     * as list padding in multi-select.
     */
    private void initHandleLayout(View view) {
        mHandleFilelayout = (LinearLayout) view.findViewById(R.id.handle_file_layout);
        mHandleShowlayout = (LinearLayout) view.findViewById(R.id.handle_layout_showlayout);
        mHandleMorelayout = (LinearLayout) view.findViewById(R.id.handle_layout_more);
        mHandleFilelayout.setVisibility(View.GONE);
        mCopyBtn = (LinearLayout) view.findViewById(R.id.bt_handle_file_copy);
        mMoveBtn = (LinearLayout) view.findViewById(R.id.bt_handle_file_move);
        mDeleteBtn = (LinearLayout) view.findViewById(R.id.bt_handle_file_delete);
        mDownloadBtn = (LinearLayout) view.findViewById(R.id.bt_handle_file_download);
        ImageView moreBtn = (ImageView) view.findViewById(R.id.btn_handle_file_more);
        mRenameBtn = (Button) view.findViewById(R.id.btn_handle_file_rename);
        mDetailsBtn = (Button) view.findViewById(R.id.btn_handle_file_details);
        mOpenFileBtn = (Button) view.findViewById(R.id.btn_handle_file_openlocation);
        mCopyBtn.setOnClickListener(this);
        mMoveBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        mRenameBtn.setOnClickListener(this);
        mDetailsBtn.setOnClickListener(this);
        mOpenFileBtn.setOnClickListener(this);
        mSelectCopyTV = (TextView) view.findViewById(R.id.tv_handle_file_copy);
        mSelectMoveTV = (TextView) view.findViewById(R.id.tv_handle_file_move);
        mSelectDeleteTV = (TextView) view.findViewById(R.id.tv_handle_file_delete);
        mSelectDownloadTV = (TextView) view.findViewById(R.id.tv_handle_file_download);
        mSelectNumCopyTV = (TextView) view.findViewById(R.id.tv_handle_file_copy_num);
        mSelectNumMoveTV = (TextView) view.findViewById(R.id.tv_handle_file_move_num);
        mSelectNumDeleteTV = (TextView) view.findViewById(R.id.tv_handle_file_delete_num);
        mSelectNumDownloadTV = (TextView) view.findViewById(R.id.tv_handle_file_download_num);
        mHandleLayoutHeight = mActivity.getResources().getDimensionPixelSize(
                R.dimen.main_tab_bottom_height);
    }

    /**
     * Shows or hides the action bar for multi-select and writes the count on each action, e.g. 3
     * selected gives "(3)". The scene button is hidden while selecting.
     */
    private void showHandlerLayout(boolean isMutliselectMode, int selectedFileNum,int selectedGroupNum) {
    	LogUtil.d(TAG, "isMultiMode = "+isMutliselectMode+" selectNum="+selectedFileNum+" selectedGroupNum="+selectedGroupNum);
        mHandleFilelayout.setVisibility(isMutliselectMode ? View.VISIBLE : View.GONE);
        mHandleShowlayout.setVisibility(isMutliselectMode ? View.VISIBLE : View.GONE);
        mHandleMorelayout.setVisibility(isMutliselectMode && mShowMoreLayout ? View.VISIBLE : View.GONE);
        mSelectNumCopyTV.setText("(" + selectedFileNum + ")");
        mSelectNumMoveTV.setText("(" + selectedFileNum + ")");
        mSelectNumDeleteTV.setText("(" + selectedFileNum + ")");
        mSelectNumDownloadTV.setText("(" + selectedFileNum + ")");
        setListViewPadding(isMutliselectMode);
        initHandleStatus(selectedFileNum,selectedGroupNum);
        if(mSceneSelect != null){
            mSceneSelect.setVisibility(isMutliselectMode? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rename, details and open location need exactly one file. Copy, move, delete and download
     * need at least one. Each action's text and count labels are turned on or off together with
     * it.
     */
    private void initHandleStatus(int selectedFileNum,int selectedGroupNum) {
        if(selectedFileNum == 1){
            mRenameBtn.setEnabled(true);
            mDetailsBtn.setClickable(true);
            mDetailsBtn.setEnabled(true);
            mOpenFileBtn.setClickable(true);
            mOpenFileBtn.setEnabled(true);
        }else{
            mRenameBtn.setEnabled(false);
            mDetailsBtn.setClickable(false);
            mDetailsBtn.setEnabled(false);
            mOpenFileBtn.setClickable(false);
            mOpenFileBtn.setEnabled(false);
        }
        if(selectedFileNum <= 0){
            mCopyBtn.setClickable(false);
            mSelectCopyTV.setEnabled(false);
            mSelectNumCopyTV.setEnabled(false);
            mMoveBtn.setClickable(false);
            mSelectMoveTV.setEnabled(false);
            mSelectNumMoveTV.setEnabled(false);
            mDeleteBtn.setClickable(false);
            mSelectDeleteTV.setEnabled(false);
            mSelectNumDeleteTV.setEnabled(false);
            mDownloadBtn.setClickable(false);
            mSelectDownloadTV.setEnabled(false);
            mSelectNumDownloadTV.setEnabled(false);
        }else{
            mCopyBtn.setClickable(true);
            mSelectCopyTV.setEnabled(true);
            mSelectNumCopyTV.setEnabled(true);
            mMoveBtn.setClickable(true);
            mSelectMoveTV.setEnabled(true);
            mSelectNumMoveTV.setEnabled(true);
            mDeleteBtn.setClickable(true);
            mSelectDeleteTV.setEnabled(true);
            mSelectNumDeleteTV.setEnabled(true);
            mDownloadBtn.setClickable(true);
            mSelectDownloadTV.setEnabled(true);
            mSelectNumDownloadTV.setEnabled(true);
        }
        // In album view, details also works with one selected album and no files, e.g. 0 files and
        // 1 group turns details back on.
        if (mAdapter instanceof ImageAdapter && ((ImageAdapter)mAdapter).showAlbumMode() && selectedGroupNum == 1) {
            mDetailsBtn.setClickable(true);
            mDetailsBtn.setEnabled(true);
        }
    }

    /**
     * In multi-select the bottom padding equals the action bar height so the last rows are not
     * covered by the bar.
     */
    private void setListViewPadding(boolean isMutliselectMode) {
        mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(),
                mListView.getPaddingRight(), isMutliselectMode ? mHandleLayoutHeight : 0);
    }

    /**
     * Leaving multi-select rebuilds the normal content title through initTitle.
     */
    private void changeMutilTitle(boolean isMutliselectMode) {
        if (isMutliselectMode) {
            mTitleManager.showMutilTitle(this);
        } else {
            initTitle();
        }
    }

    /**
     * Back first closes an open scene filter, then leaves multi-select and restores the album
     * title. Only when neither applies does it return false and let the caller handle back.
     */
    @Override
    public boolean onBackPressed() {
        LogUtil.d("TitleBack", "base onBackPressed ");
        if (mSceneFilterView != null && mSceneFilterView.getVisibility() == View.VISIBLE) {
            mSceneFilterView.setViewGone();
            return true;
        }
		if (exitMultiMode())
		{
			LogUtil.d("TitleBack", "base onBackPressed return true -- mAlbumDir="+mAlbumDir+" mTitleStr="+mTitleStr);
			//相册场景，重设标题
			if(!TextUtils.isEmpty(mAlbumDir))
				mTitleManager.changeTitle(mTitleStr);
			return true;
		}
		else
		{
			LogUtil.d("TitleBack", "base onBackPressed return false");
			return false;
		}
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        LogUtil.d("Click", "clickId = " + clickId + " " + R.id.connect_error_refresh);
        // Refresh when already logged in reloads the groups, or the album through setSence with
        // its check skipped. When logged out and not logging in, it shows the spinner and
        // reconnects, and onLoginSuccess then reloads.
        if (clickId == R.id.connect_error_refresh) { // refresh
            LoginService loginserver = LoginService.getInstance();
            if (loginserver == null)
                LogUtil.d("BaseActivity", "  loginserver == null ");
            else {
                LogUtil.d("BaseActivity", " --- refresh loginService.isLogined() = "
                        + loginserver.isLogined() 
                        + " loging="+
                        loginserver.isLogining());
                if (loginserver.isLogined()) {
                    if(!isImageAlbum() || mAlbumScene == null){
                        getGroupInfos();
                    }else{
                        setSence(mAlbumScene, false);
                    }
                } else if (!loginserver.isLogining()) {
                    LogUtil.d("BaseActivity", "reconnect ---- ");
                    LogUtil.d("BaseActivity", "showProgress 2");
                    showProgress(true);
                    loginserver.reConnect();
                }
            }
        }else{
            // Selection comes from the adapter, or from the album's own selection when an album is
            // open in the image subclass.
            ArrayList<FileInfo> selectFileInfos = null;
            if(mAdapter!=null)
            {
	            selectFileInfos = (ArrayList<FileInfo>)mAdapter.getSelectFileInfos();
	            if (this instanceof ImageFragment) {
	                final ImageAdapter adapter = (ImageAdapter) mAdapter;
	                if(adapter != null && adapter.mAlbumEntered ){
	                    ArrayList<FileInfo> albumSelectFileInfos = adapter.getSelectFileInfo();
	                    if(albumSelectFileInfos != null){
	                        selectFileInfos = albumSelectFileInfos;
	                    }
	                }
	            }

            }
            // && binds tighter than ||, so this returns on a null selection, or on an empty one
            // for any button other than "more".
            if(selectFileInfos == null || selectFileInfos.size() <= 0 && clickId != R.id.btn_handle_file_more){
                return;
            }
            // Each operation reports back through this fragment's IOperationProgressListener
            // methods, where onRequestFinish schedules the reload.
            final FileOperationHelper helper = new FileOperationHelper(this,mActivity);
            switch (clickId) {
                case R.id.bt_handle_file_copy:
                    LogUtil.d(TAG_HANDLE_FILE, "copy selectFileInfos = " + selectFileInfos.size());
                    for(FileInfo fileInfo : selectFileInfos){
                        LogUtil.d(TAG_HANDLE_FILE, "  -- " + fileInfo);
                    }
                    // Copy and move open the same editor, told apart by the first argument, 0 for
                    // copy and 1 for move. Multi-select ends at once; the reload waits for
                    // onRequestFinish.
                    helper.startFileEditorActiviy(0,selectFileInfos);
                    exitMultiMode();
                    break;
                case R.id.bt_handle_file_move:
                    LogUtil.d(TAG_HANDLE_FILE, "move selectFileInfos = " + selectFileInfos.size()
                            + " " + selectFileInfos.toString());
                    helper.startFileEditorActiviy(1,selectFileInfos);
                    exitMultiMode();
                    break;
                case R.id.bt_handle_file_delete:
                    LogUtil.d(TAG_HANDLE_FILE, "delete selectFileInfos = "
                    + selectFileInfos.size()
                    + " " + selectFileInfos.toString());
                    // Deletion runs only after the dialog is confirmed; cancelling leaves the
                    // selection and multi-select as they were.
                    final ArrayList<FileInfo> deleteFileInfos = selectFileInfos;
                    new LiveStorageAlertDialog.Builder(mActivity)
                    .setTitle(R.string.dialog_deletefile_title)
                    .setMessage(R.string.dialog_deletefile_message)
                    .setPositiveButton(R.string.common_button_delete, new DialogInterface.OnClickListener() {
                    
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            helper.startDelete(deleteFileInfos);
                            exitMultiMode();
                        }
                    })
                    .setNegativeButton(R.string.common_button_cancel, null).create().show();

                    break;
                case R.id.bt_handle_file_download:
                    LogUtil.d(TAG_HANDLE_FILE, "download selectFileInfos = "
                            + selectFileInfos.size() + " " + selectFileInfos.toString());
                    helper.loadDown(selectFileInfos);
                    exitMultiMode();
                    break;
                // "More" needs no selection; it only toggles the second row of actions.
                case R.id.btn_handle_file_more:
                    mShowMoreLayout = !mShowMoreLayout;
                    mHandleMorelayout.setVisibility(mShowMoreLayout ? View.VISIBLE : View.GONE);
                    break;
                case R.id.btn_handle_file_rename:
                    LogUtil.d(TAG_HANDLE_FILE, "rename selectFileInfos = "
                            + selectFileInfos.size() + " " + selectFileInfos.toString());
                    // Rename acts on the first selected file; initHandleStatus enables it only
                    // when exactly one file is selected.
                    helper.doRename(selectFileInfos.get(0));
                    exitMultiMode();
                    break;
                case R.id.btn_handle_file_details:
                    LogUtil.d(TAG_HANDLE_FILE, "details selectFileInfos = "
                            + selectFileInfos.size() + " " + selectFileInfos.toString());
                    
                    // An album selection gets a dialog filled locally. The size, file count and
                    // create time rows start at zero, and onSpecifiedDirDetailedGeted rewrites
                    // them when the directory details arrive.
                    if(mAdapter instanceof ImageAdapter && ((ImageAdapter)mAdapter).showAlbumMode()){
	                    List<GroupInfo> selectedGroupInfos = mAdapter.getSelectedGroupInfos();
	                    if (selectedGroupInfos != null && selectedGroupInfos.size() > 0) {
	                        LogUtil.d(TAG_HANDLE_FILE,
	                                "selectedGroupInfos.size = " + selectedGroupInfos.size());
	                        GroupInfo groupInfo = selectedGroupInfos.get(0);
	                        LinkedHashMap<String, String> details = new LinkedHashMap<String, String>();
	                        details.put(mActivity.getString(R.string.dialog_details_name), ((ImageAdapter) mAdapter)
	                                .getAlbumShowName(groupInfo));
	                        details.put(mActivity.getString(R.string.dialog_details_size),
	                                "" + Formatter.formatFileSize(mActivity, 0));
	                        details.put(mActivity.getString(R.string.dialog_details_num), "0"
	                                + mActivity.getString(R.string.common_unit_file));
	                        details.put(mActivity.getString(R.string.dialog_details_create_time),
	                        		FormatUtil.getDateString(0, FormatUtil.DATE_FORMAT_STR1));
	                        
	                        details.put(mActivity.getString(R.string.dialog_details_path),
	                                ClientInfosHelper.getInstance().getShowPath(groupInfo.groupName));
	                        showDetailsDialog(mActivity, groupInfo.groupName, details);
	
	                    }
                    }else{
                        // A plain file selection shows the first file's details through
                        // MediaUtils.
                        FileInfo fileInfo = selectFileInfos.get(0);
                        if(fileInfo!=null){
                        	MediaUtils.showDetailsDialog(mActivity, fileInfo.fileType, fileInfo);
                        }
                    }
                    break;
                case R.id.btn_handle_file_openlocation:
                    LogUtil.d(TAG_HANDLE_FILE, "open selectFileInfos = "
                            + selectFileInfos.size() + " " + selectFileInfos.toString());
                    // Opens the all-files screen at the parent directory of the first selected
                    // file.
                    FileInfo file = selectFileInfos.get(0);
                    if (file != null) {
                        String parentFilePath = FileHelper.getParentFilePath(file.filePath);
                        LogUtil.d(TAG_HANDLE_FILE, "parentFilePath = " + parentFilePath);
                        AllFileActivity.startAllFileActivity(mActivity, parentFilePath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE  onRequestError ");
    }

    /**
     * A finished rename only sets isRenamed. Any other operation schedules a reload 2000 ms later.
     * An earlier pending reload is removed first, so several operations finishing within 2 s lead
     * to one reload.
     */
    @Override
    public void onRequestFinish(RequestBase request) {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onRequestFinish delayRefresh -- "
                + delayRefresh);
        if (request instanceof ReNameFileRequest) {
            isRenamed = true;
        } else {
            mDelayHandler.removeMessages(MESSAGE_REFLAH);
            mDelayHandler
                    .sendEmptyMessageDelayed(MESSAGE_REFLAH, delayRefresh);
        }
    }

    @Override
    public void onDownLoadFinish(FileInfo fileInfo, String filepath) {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onDownLoadFinish fileInfo="
                + fileInfo + " ; ---- filepath=" + filepath);
    }

    @Override
    public void onDownLoadError() {
        LogUtil.d(TAG_HANDLE_FILE, " TAG_HANDLE_FILE onDownLoadError");
    }

	@Override
	public void onFileChanged(String path) {
		LogUtil.d(TAG_HANDLE_FILE, "  TAG_HANDLE_FILE onFileChanged path="+path);
		
	}

	
    /**
     * Passes the notice to the base class first, then applies it to this category.
     */
    @Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
        super.onClientBackupInfoChange(request);
        LogUtil.d("Notify", TAG + " -- clientBackupInfoChange  " + this );
        doClientBackupInfoChenged(request);
      }

    /**
     * Change bits from every notice are added to mChangedType so the polling timer can act on them
     * later. The current category counts as changed when initContentTitle and ByteUtil.checkType
     * match one of four pairs: title 1 with 1, 2 with 2, 3 with 4, or 5 with 8. If resumed, change
     * type 4 reloads at once and other types only show the title-bar notice. If paused, the reload
     * waits for onResume.
     */
    private void doClientBackupInfoChenged(ClientBackupInfoChangeNotify request) {
        LogUtil.d("Notify", "onClientBackupInfoChange --- ");
        if(request != null){
           	int changeBits = request.ntfChangeBits;
			boolean isCurContentChenged=((initContentTitle() == 1
					&& ByteUtil.checkType(changeBits, 1))
					|| (initContentTitle() == 2
							&& ByteUtil.checkType(changeBits, 2))
					|| (initContentTitle() == 3
							&& ByteUtil.checkType(changeBits, 4))
					|| (initContentTitle() == 5
							&& ByteUtil.checkType(changeBits, 8)));
			LogUtil.d("Notify", "onClientBackupInfoChange changeBits=" + changeBits
					+ " ; curTitle = " + initContentTitle() + " ; isCurContentChenged=" + isCurContentChenged
					+" isVisible()="+ isVisible() + " isResumed()=" + isResumed());
        	mChangedType |= changeBits;
            if (isCurContentChenged) {
            	if(isResumed()){
            		//新增文件直接刷新，其他变化只提示
            		if(request.ntfChangeType == 4){
            			getGroupInfos();
            		}else{
            			mTitleManager.showNotifyView(true);
            		}
                }else{
                    //暂停的时候接收到了变化的通知，先记录一下变化
                    mNeedRefresh = true;
                }
            }
        }
    }

	/**
	 * A successful login, including one started by the refresh button, hides the error view and
	 * reloads the groups.
	 */
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		LogUtil.d("BaseActivity", " ---- BaseContentFragment --- onLoginSuccess ");
		showConnectErrorView(false);
		getGroupInfos();
	}

	@Override
	public void onServerDisconnected() {
		LogUtil.d(TAG, " ---- BaseContentFragment --- onServerDisconnected  madapter = " + (mAdapter == null ? " null " : mAdapter.getCount()));
		showProgress(false);
		// With data already shown a toast is enough; without an adapter the full error view with
		// its refresh button replaces the list.
		if(mAdapter != null) {
            Toast.makeText(mActivity, R.string.common_error_network_interrupt, Toast.LENGTH_SHORT).show();
		}else{
		    showConnectErrorView(true);
		}
	}

	/**
	 * Both failure callbacks only hide the spinner shown by the refresh button or a pending load.
	 */
	@Override
	public void onLoginFailed() {
		super.onLoginFailed();
		showProgress(false);
	}

	@Override
	public void onServerConnectedFailed() {
		super.onServerConnectedFailed();
		showProgress(false);
	}
	private Timer mTimer;
	/**
	 * Change bits collected by doClientBackupInfoChenged and checked by needRefresh; getGroupInfos
	 * and stopCheckRefresh reset it to 0.
	 */
	private int mChangedType=0;
	/**
	 * Each tick runs needRefresh on the timer thread and then replaces the timer with a new one
	 * whose first run is REFRESH_PERIOD later. Both methods lock the fragment, so a tick cannot
	 * create a new timer after stopCheckRefresh has set mTimer to null.
	 */
	private synchronized void startCheckRefresh() {
		if(mTimer!=null)
			mTimer.cancel();
		mTimer=new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				needRefresh();
				// not again once stopCheckRefresh ran
				synchronized (BaseContentFragment.this) {
					if(mTimer!=null)
						startCheckRefresh();
				}
			}
		}, REFRESH_PERIOD, REFRESH_PERIOD);
	}
	/**
	 * Cancels polling and forgets any collected change bits; called from onDestroy.
	 */
	private synchronized void stopCheckRefresh() {
		mChangedType=0;
		if(mTimer!=null)
			mTimer.cancel();
		mTimer=null;
	}
	
	/**
	 * Applies the same title-to-bit pairs as doClientBackupInfoChenged to the collected bits.
	 * Example: title 2 and mChangedType 2 posts a reload to the UI thread, and getGroupInfos then
	 * sets mChangedType to 0 so the next tick does nothing. No reload happens while paused,
	 * detached or in multi-select, and the bits stay for a later tick.
	 */
	private void needRefresh() {
       	int changeBits = mChangedType;
		boolean isCurContentChenged=
				((initContentTitle() == 1
				&& ByteUtil.checkType(changeBits, 1))
				|| (initContentTitle() == 2
						&& ByteUtil.checkType(changeBits, 2))
				|| (initContentTitle() == 3
						&& ByteUtil.checkType(changeBits, 4))
				|| (initContentTitle() == 5
						&& ByteUtil.checkType(changeBits, 8)));
  		boolean isMulti = ((mAdapter!=null && mAdapter.mIsMultiMode) );
		LogUtil.d("Notify", "needRefresh --- isCurContentChenged = "+isCurContentChenged
				+" isMultMode=" +(mAdapter!=null ? mAdapter.mIsMultiMode : " mAdapter null")
				+" isMulti=" +isMulti
				+" mActivity="+mActivity);
		if (isCurContentChenged && 	mActivity != null && isResumed()  && !isMulti) {
			mActivity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					 getGroupInfos();
				}
				
			});
		}
		
	}

    /**
     * 文件详情
     */
    public void showDetailsDialog(Context context,String path,LinkedHashMap<String, String> dataSet) {
    	// The detail request is sent before the dialog is shown, and its reply updates the open
    	// dialog through onSpecifiedDirDetailedGeted; this fragment is the request's listener.
    	GetSpecifiedDirDetailedRequest getSpecifiedDirDetailedRequest = new GetSpecifiedDirDetailedRequest(this);
    	getSpecifiedDirDetailedRequest.reqTargetDir = path;
    	LogUtil.d(TAG, " send GetSpecifiedDirDetailedRequest request = " +getSpecifiedDirDetailedRequest);
    	sendRequest(getSpecifiedDirDetailedRequest);
        LogUtil.d("HandleFile", "path = " + path);
            detailsDialog = new LiveStorageAlertDialog.Builder(context)
                    .setTitle(R.string.dialog_details_title)
                    .setFileDetailView(dataSet)
                    .setPositiveButton(R.string.common_button_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
            detailsDialog.show();
    }

    /**
     * Updates only a successful reply while the details dialog is still showing. Value rows are
     * found by their label strings, which must match the keys used when the dialog's map was built
     * in onClick.
     */
    @Override
    public void onSpecifiedDirDetailedGeted(GetSpecifiedDirDetailedRequest request) {
    	if(request != null && request.repResult == 0){
            if (detailsDialog != null && detailsDialog.isShowing() && mActivity != null) {
				LogUtil.d(TAG, " -- back GetSpecifiedDirDetailedRequest request = " +request);
            	TextView sizetv = detailsDialog.getFileDetailvalueView(mActivity
                        .getString(R.string.dialog_details_size));
                TextView numtv = detailsDialog.getFileDetailvalueView(mActivity.getString(R.string.dialog_details_num));
                TextView createtimetv = detailsDialog.getFileDetailvalueView(mActivity.getString(R.string.dialog_details_create_time));
            	LogUtil.d("HandleFile", "request = " + request);
                if (sizetv != null) {
                    sizetv.setText(""
                            + Formatter.formatFileSize(mActivity, request.repSize));
                }
                if (numtv != null) {
                    numtv.setText(request.repFileCount + mActivity.getString(R.string.common_unit_file));
                }
                if (createtimetv != null) {
                	StringBuffer sb = new StringBuffer();
                    String createTime = sb.append(FormatUtil.getDateString(request.repFileInfo.createTime, FormatUtil.DATE_FORMAT_STR1)).toString();
                    createtimetv.setText(createTime);
                }
            }
    	}
    }
    
    
    /**
     * Maps a scene name to its selector icon; the empty string and any unknown name get the "all"
     * icon.
     */
    private int getBackgroundReId(String scene){
        int imageId = R.drawable.icon_all_select;
        if(scene.equals("")){
            imageId = R.drawable.icon_all_select;
        }else if(scene.equals("Children")){
            imageId = R.drawable.icon_child_select;
        }else if(scene.equals("CityNight")){
            imageId = R.drawable.icon_citynight_select;
        }else if(scene.equals("Food")){
            imageId = R.drawable.icon_food_select;
        }else if(scene.equals("Mountain")){
            imageId = R.drawable.icon_mount_select;
        }else if(scene.equals("People")){
            imageId = R.drawable.icon_people_select;
        }else if(scene.equals("Peoples")){
            imageId = R.drawable.icon_together_select;
        }else if(scene.equals("Waterfront")){
            imageId = R.drawable.icon_sea_select;
        }
        return imageId;
    }
    
    /**
     * A pair of scenes shows the "add" badge and uses the icon of the first Children, People or
     * Peoples entry found; if neither entry is one of these, the icon is left unchanged. Zero
     * scenes show the "all" icon; any other count shows the icon of the first scene in set order.
     */
    private void setSceneSelectBg(Set<String> set){
        if(mSceneBtnAdd == null || mSceneBtn == null){
            return;
        }
        if (set.size()  == 2) {
            mSceneBtnAdd.setVisibility(View.VISIBLE);
          
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String scene = iterator.next();
                if(scene.equals("Children") || scene.equals("People") || scene.equals("Peoples")){
                    mSceneBtn.setBackgroundResource(getBackgroundReId(scene));
                    break;
                }
            }
        }else{
            mSceneBtnAdd.setVisibility(View.GONE);
            if(set.size() == 0){
                mSceneBtn.setBackgroundResource(getBackgroundReId(""));
            }else{
                mSceneBtn.setBackgroundResource(getBackgroundReId(set.iterator().next()));
            }
        }
    }

    /**
     * Resets in-memory scene state: SCENE is emptied, the album filter is cleared and the next
     * selection is applied even if unchanged. The icon is redrawn from the saved filter. No
     * request is sent here.
     */
    protected void reloadScene() {
        //重设scene，并按已保存的scene显示scene图标
        SCENE = new String[0];
        shouldCheck = false;
        mAlbumScene = null;
        Set<String> scene = SharedPreferUtils.getScene(mActivity,
                "prefs_filter_scene", new HashSet<String>());
        setSceneSelectBg(scene);
        if(mAdapter != null && mAdapter instanceof ImageAdapter){
            ((ImageAdapter) mAdapter).resetScene();
        }
    }
    
    /**
     * True only for the image subclass while its list adapter has an album open; onClick then
     * refreshes that album instead of all groups.
     */
    private boolean isImageAlbum(){
    	if(this instanceof ImageFragment){
            final ImageAdapter adapter = (ImageAdapter) mListView.getAdapter();
            if(adapter != null && adapter.mAlbumEntered){
                return true;
            }
    	}
        return false;
    }
}
