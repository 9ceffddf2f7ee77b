/*
 * Shows two tabbed lists: recently visited files, read from a local DAO on a worker thread, and
 * clients with recent uploads, fetched through a server request. Switching tabs with onSelectTab
 * starts the load for that tab. Results come back as mHandler messages, which refresh the
 * adapters, the empty view and the title's clear-all button. A long press enters a multi-select
 * edit mode with a bottom bar. Clear actions run on a thread and then post CLEAR messages that
 * reload the same tab. On the upload tab, clients flagged as cleared are each re-checked with a
 * share-file request. The shared counters count and queryClientClearedCount decide when the final
 * refresh is posted.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.adapter.RecentUploadAdapter;
import com.lenovo.livestorage.adapter.RecentVisitAdapter;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.request.GetRecentBackupDeviceListRequest;
import com.lenovo.livestorage.server.request.GetRecentShareFileListRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedFileDetailedRequest;
import com.lenovo.livestorage.util.CollectionUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileViewInteractionHub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for its own tab buttons, list clicks and long presses, server request
 * callbacks, adapter callbacks and the title bar's multi-select checkbox.
 */
public class RecentFragment extends BaseTitleBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener, GetRecentBackupDeviceListRequest.GetRecentBackupDeviceListRequestListener,RecentUploadAdapter.SendRequestLisener,
AdapterView.OnItemLongClickListener,TitleManager.TitleMultiListener,GetSpecifiedFileDetailedRequest.GetSpecifiedFileDetailedRequestListener{

	/**
	 * Values for showTab; they only matter in onResume while tab_type is still null, that is, for
	 * the first tab shown.
	 */
	public static final int SHOW_RECENT_VISIT_TAB = 0;
	public static final int SHOW_RECENT_UPLOAD_TAB = 1;
	
	public static String TAG = "RecentFragment";
	public HomeActivity mHomeActivity;
	/**
	 * The pending device-list request. It is kept so its listener can be removed when switching to
	 * the visit tab or on destroy, and it is set to null when the request succeeds.
	 */
	private RequestSessionBase mRequestSessionBase;
	
	private Button tabRecentVisit, tabRecentUpload;
	private ListView lvRecentVisit, lvRecentUpload;
	private TextView mEmptyView;
	/**
	 * Replaced by the list delivered in GET_RECENT_VISIT_FILE_INFOS_OK, which may be null when the
	 * DAO returns null.
	 */
	private List<RecentFileInfo> mRecentVisitFileInfos = null;
	/**
	 * Replaced by the request's result list on success; onServerShareFileGeted removes entries
	 * from this same list before the refresh.
	 */
	private List<ClientInfo> mRecentUploadClientInfos = null;
	private RecentVisitAdapter recentVisitAdapter;
	private RecentUploadAdapter recentUploadAdapter;
	private RecentUpLoadFileDao mRecentUpLoadFileDao;

	private View mBottomBar;
	private TextView menuOpen, menuClear;
	
	private Resources mResources;
	
	/**
	 * Guards the visit-list load: a new thread starts only when there is none or the last one has
	 * TERMINATED, so a reload asked for while one is running is dropped.
	 */
	private Thread mThreadGetFiles;
	private FileViewInteractionHub mFileViewInteractionHub;
	
	/** 获取客户端最近备份/共享文件成功 */
	protected static final int GET_RECENT_UPLOAD_DEVICES_OK = 0;
	/** 获取最近访问文件成功 */
	protected static final int GET_RECENT_VISIT_FILE_INFOS_OK = 1;
	/** 清除最近访问记录成功 */
	protected static final int CLEAR_RECENT_VISIT_FILE = 2;
	/** 清除最近上传记录成功 */
	protected static final int CLEAR_RECENT_UPLOAD_CLIENT = 3;
	/**
	 * The number of per-client share-file responses expected before the upload list is refreshed;
	 * it is first a DAO count, then recounted over the returned clients.
	 */
	private int queryClientClearedCount;
	/**
	 * Responses (successes and errors) received so far for the per-client share-file requests;
	 * compared with queryClientClearedCount.
	 */
	private int count;
	/**
	 * Bound to the looper of the thread that constructs the fragment. The worker threads post here
	 * so that the lists and views are updated from that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RECENT_UPLOAD_DEVICES_OK:
				LogUtil.d(TAG,"   handle -- +(tab_type == TAB_TYPE.RECENT_UPLOAD)");
				showProgress(false);
		    	// Results that arrive after the user has switched to the other tab are dropped, so
		    	// they don't overwrite the visible list.
		    	if (tab_type == TAB_TYPE.RECENT_UPLOAD) {
		    		boolean isNullData = false;
		    		// The empty view is only shown here; it is hidden again in onSelectTab when
		    		// the tab changes.
		    		if(CollectionUtils.isNullOrEmpty(mRecentUploadClientInfos)) {
		    			mEmptyView.setVisibility(View.VISIBLE);
		    			mEmptyView.setText(R.string.recentpage_nodata_share);
		    			isNullData = true;
		    		}
		    		recentUploadAdapter.refreshData(mRecentUploadClientInfos);
		    		if (mTitleManager != null) {
		    			// The title's clear-all control is enabled only when there is something to
		    			// clear.
		    			mTitleManager.setRightTextViewEnable(!isNullData);
		    		}
				}
				break;
			case GET_RECENT_VISIT_FILE_INFOS_OK:
				LogUtil.d(TAG,"   handle -- "+(tab_type == TAB_TYPE.RECENT_VISIT));
				if (tab_type == TAB_TYPE.RECENT_VISIT) {
					@SuppressWarnings("unchecked")
					List<RecentFileInfo> list = (List<RecentFileInfo>) msg.obj;
					mRecentVisitFileInfos = list;
					updateRecentVisitUI();
				}
				break;
			// After a delete or clear finishes on the worker thread, the affected tab is reloaded
			// so the list matches the stored records.
			case CLEAR_RECENT_VISIT_FILE:	
				prepareRecentVisitData();
				break;
			case CLEAR_RECENT_UPLOAD_CLIENT:	
				prepareRecentUploadData();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Stays null until the first onSelectTab, so the first comparison there always differs and the
	 * first load always runs.
	 */
	private TAB_TYPE tab_type = null;

	/**
	 * 初始显示的标签，默认为最近上传
	 */
	private int showTab = SHOW_RECENT_UPLOAD_TAB;

	public RecentFragment() {
		super();
	}
	
	public RecentFragment(int showTab) {
		this.showTab = showTab;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * @Description 更新最近访问列表ＵＩ
	 */
	protected void updateRecentVisitUI() {
		// Leaves edit mode before the new data is shown, so a selection made on the old list is
		// dropped together with the bottom bar.
		backpressCancelEdit(tab_type);
		showProgress(false);
		boolean isNullData = CollectionUtils.isNullOrEmpty(mRecentVisitFileInfos);
		if (isNullData) {
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.setText(R.string.recentpage_nodata_visit);
		}
		recentVisitAdapter.refreshData(mRecentVisitFileInfos);
		if (mTitleManager != null) {
			mTitleManager.setRightTextViewEnable(!isNullData);
		}
	}

	/**
	 * The RecentFileInfo travels with the request so that onSpecifiedFileDetailedGeted can delete
	 * this record if the server reports the file is gone.
	 */
	private void sendSpecifiedFileDetailedRequest(RecentFileInfo mRecentFileInfo) {
		if (mRecentFileInfo != null) {
			GetSpecifiedFileDetailedRequest mGetSpecifiedFileDetailedRequest = new GetSpecifiedFileDetailedRequest(this);
			mGetSpecifiedFileDetailedRequest.mRecentFileInfo = mRecentFileInfo;
			mGetSpecifiedFileDetailedRequest.reqTargetPath = mRecentFileInfo.filePath;
			sendRequest(mGetSpecifiedFileDetailedRequest);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a HomeActivity, or this cast throws ClassCastException.
		mHomeActivity = (HomeActivity) activity;
		mResources = getResources();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recent_fragment, container,
				false);
		// The DAO is fetched before initView because the upload adapter is built with it.
		mRecentUpLoadFileDao = RecentUpLoadFileDao.getInstance(mHomeActivity);
		initView(rootView);
		initBottomBar(rootView);
		mFileViewInteractionHub = new FileViewInteractionHub(getActivity());
		return rootView;
	}

	private void initBottomBar(View rootView) {
		mBottomBar = rootView.findViewById(R.id.bottomBar);
		menuClear = (TextView)mBottomBar.findViewById(R.id.menu_clear);
		menuOpen = (TextView)mBottomBar.findViewById(R.id.menu_open);
		menuClear.setText(getString(R.string.recentpage_delte_log)+"("+0+")");
		menuOpen.setText(R.string.recentpage_open_file_directory);
		menuOpen.setOnClickListener(this);
		menuClear.setOnClickListener(this);
	}
	/**
	 * Enables the buttons from the selection size: 0 selected disables both, 1 enables both, and
	 * more than 1 enables only clear, because open acts on a single item. With 3 selected the
	 * label reads the delete text followed by "(3)" and open is disabled.
	 */
	public void updateBottombar() {
		menuClear.setText(getString(R.string.recentpage_delte_log)+"("+0+")");
		int selectCount=0;
		if (tab_type == TAB_TYPE.RECENT_UPLOAD) {
			selectCount = recentUploadAdapter.getSelectedSet().size();
		}else if (tab_type == TAB_TYPE.RECENT_VISIT) {
			selectCount = recentVisitAdapter.getSelectedSet().size();
		}
		if (selectCount==0) {
			menuClear.setEnabled(false);
			menuOpen.setEnabled(false);
		}else if (selectCount==1) {
			menuClear.setEnabled(true);
			menuOpen.setEnabled(true);
		}else if (selectCount>1) {
			menuClear.setEnabled(true);
			menuOpen.setEnabled(false);
		}
		menuClear.setText(getString(R.string.recentpage_delte_log)+"("+selectCount+")");
		
	}
	private void initView(View rootView) {

		tabRecentVisit = (Button) rootView.findViewById(R.id.recent_visit);
		tabRecentUpload = (Button) rootView.findViewById(R.id.recent_upload);

		lvRecentVisit = (ListView) rootView.findViewById(R.id.lv_recent_visit);
		lvRecentUpload = (ListView) rootView
				.findViewById(R.id.lv_recent_upload);
		mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);

		// Both adapters start with empty lists; the data arrives later through refreshData.
		mRecentUploadClientInfos = new ArrayList<ClientInfo>();
		recentUploadAdapter = new RecentUploadAdapter(mHomeActivity,
				mRecentUploadClientInfos, mRecentUpLoadFileDao);
		lvRecentUpload.setAdapter(recentUploadAdapter);
		lvRecentUpload.setOnItemLongClickListener(this);
		lvRecentUpload.setOnItemClickListener(this);

		mRecentVisitFileInfos = new ArrayList<RecentFileInfo>();
		recentVisitAdapter = new RecentVisitAdapter(mHomeActivity,
				mRecentVisitFileInfos);
		lvRecentVisit.setAdapter(recentVisitAdapter);
		lvRecentVisit.setOnItemLongClickListener(this);
		lvRecentVisit.setOnItemClickListener(this);
		tabRecentVisit.setOnClickListener(this);
		tabRecentUpload.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// When returning to the fragment, the current tab is kept. Since onSelectTab ignores the
		// tab already shown, resuming on the same tab does not reload it.
		if(showTab == SHOW_RECENT_VISIT_TAB) {
			onSelectTab(tab_type != null ? tab_type :TAB_TYPE.RECENT_VISIT);
		} else {
			onSelectTab(tab_type != null ? tab_type :TAB_TYPE.RECENT_UPLOAD);
		}
	}

	private void onSelectTab(TAB_TYPE type) {
		// Selecting the tab already shown does nothing, so a repeated tap starts no extra request.
		if (tab_type != type) {
			// Cancels edit mode on the tab being left before tab_type changes.
			changeTabCancelEdit(type);
			tab_type = type;
			mEmptyView.setVisibility(View.GONE);
			boolean isRecentVisit = tab_type == TAB_TYPE.RECENT_VISIT;

			tabRecentVisit.setSelected(isRecentVisit);
			tabRecentUpload.setSelected(!isRecentVisit);

			lvRecentVisit.setVisibility(isRecentVisit ? View.VISIBLE : View.GONE);
			lvRecentUpload.setVisibility(!isRecentVisit ? View.VISIBLE : View.GONE);
			if (mTitleManager!=null) {
				// The clear-all control stays disabled until the new tab's data has arrived and
				// been checked for emptiness.
				mTitleManager.setRightTextViewEnable(false);
			}
			LogUtil.d(TAG, " onSelectTab isRecentVisit = "+isRecentVisit);
			if (isRecentVisit) {
			    // Stops listening for a pending device-list request when moving to the visit tab.
			    if(mRequestSessionBase != null){
			        LiveStorageApplication.getInstance().removeResponseListener(mRequestSessionBase);
			    }
				prepareRecentVisitData();
				tabRecentVisit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimension(R.dimen.recent_selected_text_size));
				tabRecentUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimension(R.dimen.recent_normal_text_size));
			} else {
				prepareRecentUploadData();
				
				tabRecentUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimension(R.dimen.recent_selected_text_size));
				tabRecentVisit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimension(R.dimen.recent_normal_text_size));
			}
		}
	}

	/**
	 * @Description 准备 最近上传界面数据
	 */
	private void prepareRecentUploadData() {
		// tab_type has already been set by the caller, so this leaves edit mode on the upload tab.
		backpressCancelEdit(tab_type);
		GetRecentBackupDeviceListRequest request = new GetRecentBackupDeviceListRequest(this);
		request.mRecentUpLoadFileDao = mRecentUpLoadFileDao;
		sendRequest(request);
		LogUtil.d(TAG,"send -- GetRecentBackupDeviceListRequest");
		mRequestSessionBase = request;
		// The progress indicator is hidden in onGetRecentBackupDeviceListSuccess, in
		// onRequestError or in the GET_RECENT_UPLOAD_DEVICES_OK handling.
		showProgress(true);
	}
	
	/*
	 * @Description 准备最近访问界面数据
	 */
	private void prepareRecentVisitData() {
		LogUtil.d(TAG," prepareRecentVisitDataa  :  "+(mThreadGetFiles==null? " null " : mThreadGetFiles.getState()));
		if (mThreadGetFiles==null || mThreadGetFiles.getState() == Thread.State.TERMINATED) {
			mThreadGetFiles = new Thread(new Runnable() {

				@Override
				public void run() {
					LogUtil.d(TAG, " prepareRecentVisitData  -- select");
					// The database read runs on this thread; only the resulting list crosses to
					// the handler.
					List<RecentFileInfo> mRecentVisitList = RecentVisitFileDao.getInstance(
							mHomeActivity.getApplicationContext())
							.getAllRecentFile();
					LogUtil.d(TAG," prepareRecentVisitData  -- select ok "+(mRecentVisitList==null? " null " : mRecentVisitList.size()));
					Message msg = new Message();
					msg.what = GET_RECENT_VISIT_FILE_INFOS_OK;
					msg.obj = mRecentVisitList;
					mHandler.sendMessage(msg);
				}
			});
			mThreadGetFiles.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recent_upload:
			onSelectTab(TAB_TYPE.RECENT_UPLOAD);
			break;
		case R.id.recent_visit:
			onSelectTab(TAB_TYPE.RECENT_VISIT);
			break;

		case R.id.menu_open:
			if (tab_type == TAB_TYPE.RECENT_UPLOAD) {
				if(recentUploadAdapter != null){
					List<ClientInfo> selectedClientInfos = recentUploadAdapter.getSelectedClientInfos();
					// Only the first selected client is opened; updateBottombar enables open only
					// when exactly one item is selected.
					ClientInfo mClientInfo = selectedClientInfos.get(0);
					if (mClientInfo!=null&& mClientInfo.id!=null) {
						if (mRecentUpLoadFileDao!=null) {
							if (mClientInfo.clientAutoBackupDir!=null) {
								// Marks the client's backup directory as read before navigating,
								// the same as a plain item click.
								mRecentUpLoadFileDao.updateReadCount(mClientInfo.clientAutoBackupDir);
							}
						}
						if (mHomeActivity != null) {
							mHomeActivity.goMyBackMessageFragment(mClientInfo.id, mClientInfo,3);
						}
					}
				}
			} else if(tab_type == TAB_TYPE.RECENT_VISIT) {
				if(recentVisitAdapter != null){
					List<RecentFileInfo> selectedRecentFileInfos = recentVisitAdapter.getSelectedRecentFileInfos();
					RecentFileInfo mRecentFileInfo = selectedRecentFileInfos.get(0);
					if (mRecentFileInfo!=null && mRecentFileInfo.filePath!=null) {
						File file = new File(mRecentFileInfo.filePath);
						// Opens the folder that contains the visited file, not the file itself.
						AllFileActivity.startAllFileActivity(mActivity, file.getParent());
					}
				}
			}
			// Edit mode ends after an open attempt, whether or not anything was opened.
			backpressCancelEdit(tab_type);
			break;
		case R.id.menu_clear:
			// Deleting the selected items goes through a confirmation dialog; false means only the
			// selection, not the whole list.
			if (recentUploadAdapter!=null && tab_type== TAB_TYPE.RECENT_UPLOAD) {
				showConfirmDialog(TAB_TYPE.RECENT_UPLOAD, false);	
			}else if (recentVisitAdapter!=null && tab_type== TAB_TYPE.RECENT_VISIT) {
				showConfirmDialog(TAB_TYPE.RECENT_VISIT, false);	
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int parentId = parent.getId();
		if (parentId == R.id.lv_recent_upload) {
			if (recentUploadAdapter!=null) {
				if (recentUploadAdapter.isEdit()) {
					recentUploadAdapter.addOrRemoveSelected(position);
					updateBottombar();
					// True only when at least one item exists and every item is selected. For
					// example, 4 items with 4 selected checks the title box; an empty list never
					// does.
					boolean isAllCheck = (recentUploadAdapter.getSelectedSet().size()>0 && recentUploadAdapter.getCount()==recentUploadAdapter.getSelectedSet().size());
					if (mTitleManager!=null) {
						mTitleManager.setCheckBoxState(isAllCheck);
					}
				}else {
					ClientInfo mClientInfo = recentUploadAdapter.getItem(position);
					if (mClientInfo!=null&& mClientInfo.id!=null) {
						if (mRecentUpLoadFileDao!=null) {
							if (mClientInfo.clientAutoBackupDir!=null) {
								mRecentUpLoadFileDao.updateReadCount(mClientInfo.clientAutoBackupDir);
							}
						}
						if (mHomeActivity != null) {
							mHomeActivity.goMyBackMessageFragment(mClientInfo.id, mClientInfo,3);
						}
					}
				}
			}
		} else if (parentId == R.id.lv_recent_visit) {
            if (recentVisitAdapter!=null) {
                if (recentVisitAdapter.isEdit()) {
                    recentVisitAdapter.addOrRemoveSelected(position);
                    updateBottombar();
                    
                    boolean isAllCheck = (recentVisitAdapter.getSelectedSet().size()>0 && recentVisitAdapter.getCount()==recentVisitAdapter.getSelectedSet().size());
                    if (mTitleManager!=null) {
                        mTitleManager.setCheckBoxState(isAllCheck);
                    }
                }else {
                	// Outside edit mode, a tap asks the server for the file's current details
                	// instead of opening the file directly; the result is handled in
                	// onSpecifiedFileDetailedGeted.
                	RecentFileInfo fileInfo = recentVisitAdapter.getItem(position);
                	sendSpecifiedFileDetailedRequest(fileInfo);
                }
            }
		}
	}

	@Override
	void initTitle() {
		// The title's text button clears the whole current tab after confirmation.
		mTitleManager.showRecentDeviceTitle(new TitleManager.TitleTextViewListener() {
			
			@Override
			public void onClicked(View v) {
				showConfirmDialog(tab_type, true);
			}
		});
	}
	
	/**
	 * @Title: showConfirmDialog
	 * @Description: 显示 提示框
	 * @param type
	 *            最近访问,最近上传
	 * @param isClearAll
	 *            是否 清空所有
	 */
	private void showConfirmDialog(TAB_TYPE type, boolean isClearAll) {
		mConfirmDialog = null;
		// A new dialog is built for each request, so the title and message always match the type
		// and mode passed in.
		mConfirmDialog = createConfirmDialog(type, isClearAll);
		mConfirmDialog.show();
	}	
	private LiveStorageAlertDialog	mConfirmDialog;
	/**
	 * @Description 创建一个确认ｄｉａｌｏｇ
	 */
	private LiveStorageAlertDialog createConfirmDialog(final TAB_TYPE type, final boolean isClearAll) {
		LiveStorageAlertDialog.Builder dialogBuilder = new LiveStorageAlertDialog.Builder(
				this.getActivity());

		// Clear-all uses a title for that tab, while deleting a selection uses the shared
		// delete-log title.
		int title = R.string.dialog_deletelog_title;
		if (type == TAB_TYPE.RECENT_VISIT) {
			title = isClearAll ? R.string.dialog_clearvisit_title
					: title;
		} else {
			title = isClearAll ? R.string.dialog_clearshare_title
					: title;
		}

		// Deleting a selection uses a message for that tab; clear-all uses that tab's clear
		// message.
		int message = R.string.dialog_deletelog_message_share;
		if (type == TAB_TYPE.RECENT_VISIT) {
			message = isClearAll ? R.string.dialog_clearvisit_message
					: R.string.dialog_deletelog_message_visit;
		} else {
			message = isClearAll ? R.string.dialog_clearshare_message
					: R.string.dialog_deletelog_message_share;
		}

		int positiveBtnLabel = isClearAll ? R.string.common_button_clear
				: R.string.common_button_delete;
		int negativeBtnLabel = R.string.common_button_cancel;

		return dialogBuilder
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveBtnLabel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only the positive button changes data; the negative listener
								// does nothing else.
								doClearAction(type, isClearAll);
							}
						}).setNegativeButton(negativeBtnLabel, 
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										return;

									}
								}).create();
	}

	/**
	 * @Description 执行清空操作
	 */
	protected void doClearAction(TAB_TYPE type, boolean isClearAll) {
		// The progress indicator stays up until the reload triggered by the CLEAR message
		// finishes.
		showProgress(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (type == TAB_TYPE.RECENT_VISIT) {
					if (isClearAll) {
						//清空全部最近访问记录
						RecentVisitFileDao.getInstance(mHomeActivity.getApplicationContext()).deleteAll();
					} else {
						//删除选中的最近访问记录
						if(recentVisitAdapter != null) {
							// The selection is read from the adapter while still in edit mode; the
							// reload afterwards ends edit mode.
							List<RecentFileInfo> selectedRecentFileInfos = recentVisitAdapter.getSelectedRecentFileInfos();
							RecentVisitFileDao.getInstance(mHomeActivity.getApplicationContext()).deleteRecentFiles(selectedRecentFileInfos);
						}
					}
					mHandler.sendEmptyMessage(CLEAR_RECENT_VISIT_FILE);
				} else if (type == TAB_TYPE.RECENT_UPLOAD) {
					if (isClearAll) {
						//清空最近上传记录
						mRecentUpLoadFileDao.updateAllUpLoadClientsClearStatus();
					} else {
						//清空选中的最近上传记录
						if(recentUploadAdapter != null) {
							List<ClientInfo> selectedClientInfos = recentUploadAdapter.getSelectedClientInfos();
							mRecentUpLoadFileDao.updateUpLoadClientsClearStatus(selectedClientInfos, true);
						}
					}
					// Posted even when the adapter was null, so the tab is always reloaded and the
					// progress is eventually hidden.
					mHandler.sendEmptyMessage(CLEAR_RECENT_UPLOAD_CLIENT);
				} 
			}
		}).start();
	}

	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d(TAG, " Request recent backup error ");
		showProgress(false);
		// Error code -1 shows a network-interrupted toast and -4 a timeout toast; other codes only
		// hide the progress.
		if (request.errorCode == -1) {
			Toast.makeText(mActivity, R.string.common_error_network_interrupt, Toast.LENGTH_SHORT).show();
		} else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(mActivity);
		}
	}

	@Override
	public void onGetRecentBackupDeviceListSuccess(GetRecentBackupDeviceListRequest request) {
		showProgress(false);
		mRequestSessionBase = null;
		LogUtil.d(TAG, " -- back onGetRecentBackupDeviceListSuccess ");
		queryClientClearedCount = mRecentUpLoadFileDao.queryClientClearedCount();
		LogUtil.d(TAG,"queryClientClearedCount : "+queryClientClearedCount);
		if (request != null && request.repResult == 0) {
			LogUtil.d(TAG, "  Request recent backup successs ");
			// The displayed list is this request's list, so removals made by the per-client
			// callbacks change what is shown.
			mRecentUploadClientInfos = request.repRecentBackupClientInfoList;
			LogUtil.d("CLIENT_TABLE", "onGetRecentBackupDeviceListSuccess queryClientClearedCount : "+queryClientClearedCount);
			LogUtil.d(TAG, "ClientInfoList size : "+request.repRecentBackupClientInfoList.size());
			if (queryClientClearedCount>0) {
				queryClientClearedCount=0;
				for (ClientInfo clientinfo : request.repRecentBackupClientInfoList) {
					boolean isCleared = mRecentUpLoadFileDao.queryClientClearStatus(clientinfo.id);
					if (isCleared) {
						queryClientClearedCount++;
					}
				}
				if (queryClientClearedCount>0) {
					// Reset before the requests go out, so responses from an earlier round don't
					// count toward this one.
					count=0;
					for (ClientInfo clientinfo : request.repRecentBackupClientInfoList) {
						boolean isCleared = mRecentUpLoadFileDao.queryClientClearStatus(clientinfo.id);
						if (isCleared) {
							sendGetRencentUpLoadFile(clientinfo.id);
						}
					}
				}else {
					mHandler.sendEmptyMessage(GET_RECENT_UPLOAD_DEVICES_OK);
				}
			}else {
				mHandler.sendEmptyMessage(GET_RECENT_UPLOAD_DEVICES_OK);
			}
		} else { 
			showProgress(false);
			LogUtil.d(TAG, " Request recent backup failed ");
			// On failure, the refresh is posted only when the DAO reported no cleared clients.
			if (queryClientClearedCount<=0) {
				mHandler.sendEmptyMessage(GET_RECENT_UPLOAD_DEVICES_OK);
			}
		}
	}

	@Override
	public void onSendRequestLisener(
			GetRecentShareFileListRequest mGetRecentShareFileListRequest) {

	}

	
	private String			serviceUUID;
	private void sendGetRencentUpLoadFile(String clientid) {
		serviceUUID = NetUtils.getServiceUUID();
		long time=0;
		if (mRecentUpLoadFileDao!=null) {
			// The client's stored start time is sent as reqTime; it stays 0 when there is no DAO.
			time=mRecentUpLoadFileDao.queryClientStartTime(clientid);
		}
		GetRecentShareFileListRequest mGetRecentShareFileListRequest = new GetRecentShareFileListRequest(new GetRecentShareFileListRequest.GetRecentShareFileListRequestListener() {

			@Override
			public void onServerShareFileGeted(GetRecentShareFileListRequest request) {
				// Counted on both success and error, so the total can reach
				// queryClientClearedCount even when some requests fail.
				count ++;
				int position = -1;
				LogUtil.d(TAG,"  GetRecentShareFileListRequest  "+count);
				List<RecentUpLoadInfo> list = request.repRecentUpLoadInfoList;
				// If the client has unread files, its cleared flag is removed and it stays in the
				// list. Otherwise its start time is updated and it is removed from the displayed
				// list, so a cleared client with nothing new stays hidden.
				int unReadCount = mRecentUpLoadFileDao.getAllBackupFileUnReadCount(list);
				if (unReadCount > 0) {
					mRecentUpLoadFileDao.updateUpLoadClientClearStatus(request.reqClientId, false);
				} else {
					mRecentUpLoadFileDao.updateUpLoadClientStartTime(request.reqClientId);
					for (int j=0;j<mRecentUploadClientInfos.size();j++) {
						ClientInfo clientinfo = mRecentUploadClientInfos.get(j);
						// The client is matched by id; position stays -1 when no displayed client
						// matches, and then nothing is removed.
						if (request.reqClientId.equals(clientinfo.id)) {
							position=j;
							break;
						}
					}
				}
				if(position!=-1){
					mRecentUploadClientInfos.remove(position);
				}
				// Only the response that brings count up to the expected total posts the refresh.
				if(count==queryClientClearedCount){
					mHandler.sendEmptyMessage(GET_RECENT_UPLOAD_DEVICES_OK);
				}
			
			}
			
			@Override
			public void onRequestError(RequestBase request) {
				count = count+1;
				if(count==queryClientClearedCount){
					mHandler.sendEmptyMessage(GET_RECENT_UPLOAD_DEVICES_OK);
				}
			}
		});
		mGetRecentShareFileListRequest.reqClientId = clientid;
		mGetRecentShareFileListRequest.mRecentUpLoadFileDao = mRecentUpLoadFileDao;
		mGetRecentShareFileListRequest.reqTime = time;
		sendRequest(mGetRecentShareFileListRequest);
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent.getId() == R.id.lv_recent_visit) {
			// Edit mode is entered only once; later long presses while editing change nothing.
			if (!recentVisitAdapter.isEdit()) {
				recentVisitAdapter.setEdit(true);
				mBottomBar.setVisibility(View.VISIBLE);
				updateBottombar();		
				if (mTitleManager!=null) {
					mTitleManager.showMutilTitle(this);
				}
			}
		}else if (parent.getId()==R.id.lv_recent_upload){
			if (!recentUploadAdapter.isEdit()) {
				recentUploadAdapter.setEdit(true);
				updateBottombar();	
				mBottomBar.setVisibility(View.VISIBLE);
				if (mTitleManager!=null) {
					mTitleManager.showMutilTitle(this);
				}
			}
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * @Description 切换到 type 标签时取消另一标签的编辑状态
	 */
	private void changeTabCancelEdit(TAB_TYPE type) {
		if (type == TAB_TYPE.RECENT_VISIT) {
			if (recentUploadAdapter!=null) {
				if (recentUploadAdapter.isEdit()) {
					recentUploadAdapter.setEdit(false);
					mBottomBar.setVisibility(View.GONE);
					if (mTitleManager!=null) {
						initTitle();
					}
				}
			}
		}else if (type == TAB_TYPE.RECENT_UPLOAD){
			if (recentVisitAdapter!=null) {
				if (recentVisitAdapter.isEdit()) {
					recentVisitAdapter.setEdit(false);
					mBottomBar.setVisibility(View.GONE);
					if (mTitleManager!=null) {
						initTitle();
					}
				}
			}
		}
	}
	/**
	 * Returns whether edit mode was active, so onBackPressed consumes the back press only when it
	 * closed edit mode.
	 */
	private boolean backpressCancelEdit(TAB_TYPE type){
		boolean hasEdit=false;
		if (type == TAB_TYPE.RECENT_UPLOAD) {
			if (recentUploadAdapter!=null) {
				hasEdit = recentUploadAdapter.isEdit();
				if (hasEdit) {
					recentUploadAdapter.setEdit(false);
					mBottomBar.setVisibility(View.GONE);
					if (mTitleManager!=null) {
						initTitle();
					}
				}
			}
		}else if (type == TAB_TYPE.RECENT_VISIT){
			if (recentVisitAdapter!=null) {
				hasEdit = recentVisitAdapter.isEdit();
				if (hasEdit) {
					recentVisitAdapter.setEdit(false);
					mBottomBar.setVisibility(View.GONE);
					if (mTitleManager!=null) {
						initTitle();
					}
				}
			}
		}
		return hasEdit;
	}

	@Override
	public boolean onBackPressed() {
		// The super handler runs only when no edit mode was closed.
		return backpressCancelEdit(tab_type) || super.onBackPressed();
	}

	private enum TAB_TYPE {
		RECENT_VISIT, RECENT_UPLOAD
	}

	@Override
	public void selectMutilCheckbox(boolean isSelect) {
		if (tab_type==TAB_TYPE.RECENT_VISIT) {
			if (recentVisitAdapter!=null) {
				if (isSelect) {
					recentVisitAdapter.allSelect(true);
				}else {
					recentVisitAdapter.cancelAllSelect();
				}
			}
		}else if (tab_type==TAB_TYPE.RECENT_UPLOAD) {
			if (recentUploadAdapter!=null) {
				if (isSelect) {
					recentUploadAdapter.allSelect(true);
				}else {
					recentUploadAdapter.cancelAllSelect();
				}
			}
		}
		// The bottom bar's count and button states are updated after every select-all or clear-all
		// change.
		updateBottombar();
	}

	@Override
	public void exitMulti() {
		// Goes through onBackPressed so leaving multi-select follows the same path as the back
		// key.
		onBackPressed();
	}

	@Override
	public void onDestroy() {
    	showProgress(false);
		LiveStorageServer server = LiveStorageServer.instance();
		if (server != null) {
			// Listeners are removed both for the saved device-list request and for every
			// share-file request by its RequestId, since those requests are not kept.
			server.removeResponseListener(mRequestSessionBase);
			server.removeResponseListener(GetRecentShareFileListRequest.RequestId);
		}
		mRequestSessionBase = null;
		// Pending results are dropped so the handler doesn't update views after the fragment is
		// destroyed.
		mHandler.removeMessages(GET_RECENT_UPLOAD_DEVICES_OK);
		mHandler.removeMessages(GET_RECENT_VISIT_FILE_INFOS_OK);
		mHandler.removeMessages(CLEAR_RECENT_UPLOAD_CLIENT);
		mHandler.removeMessages(CLEAR_RECENT_VISIT_FILE);
		super.onDestroy();
	}
	
	@Override
	public void onDeleteClientInfo(DeleteClientnfoNotify request) {
		// Reloads only when the upload tab is visible and the server reports a result of 0.
		if (request != null && tab_type == TAB_TYPE.RECENT_UPLOAD && request.fbkResult == 0) {
			prepareRecentUploadData();
		}
	}

	@Override
	public void onSpecifiedFileDetailedGeted(GetSpecifiedFileDetailedRequest request) {
		if (request.mRecentFileInfo != null) {
			// A result of 1 means the file no longer exists: its record is deleted, the list is
			// reloaded and the user is told. A result of 0 with details opens the file with a
			// one-item list.
			if (request.repResult == 1) {
				List<RecentFileInfo> recentFiles = new ArrayList<RecentFileInfo>();
				recentFiles.add(request.mRecentFileInfo);
				RecentVisitFileDao.getInstance(mHomeActivity.getApplicationContext()).deleteRecentFiles(recentFiles);
				prepareRecentVisitData();
				new LiveStorageAlertDialog.Builder(mActivity)
				.setMessage(R.string.select_file_not_exist)
				.setPositiveButton(R.string.common_button_confirm, null)
				.create()
				.show();
			} else if (request.repResult == 0 && request.repFileInfo != null) {
				ArrayList<FileInfo> mFileinfoList = new ArrayList<FileInfo>();
				mFileinfoList.add(request.repFileInfo);
				mFileViewInteractionHub.openFile(request.repFileInfo, mFileinfoList);
			}
		}
	}
	

}
