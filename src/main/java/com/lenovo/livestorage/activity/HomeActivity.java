/*
 * Hosts the app's main screen: a sliding menu whose left pane holds radio buttons and whose centre
 * pane swaps one content fragment at a time. Menu clicks go through onClick to setChecked, which
 * picks a tab and has setFragment build or reuse a fragment and hand it to replaceFragment. Server
 * callbacks and login events are forwarded to the current fragment when it is a BaseFragment.
 * Transfer and download badges are kept per server in preferences, set by a broadcast receiver and
 * cleared by the menu buttons. First-run guide overlays are chained one after another on the home
 * tab.
 */
package com.lenovo.livestorage.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.AllClientFragment;
import com.lenovo.livestorage.fragment.AllFilesFragment;
import com.lenovo.livestorage.fragment.AudioFragment;
import com.lenovo.livestorage.fragment.BackupMessageFragment;
import com.lenovo.livestorage.fragment.BaseFragment;
import com.lenovo.livestorage.fragment.DocumentFragment;
import com.lenovo.livestorage.fragment.FileEditorFragment;
import com.lenovo.livestorage.fragment.HomeFragment;
import com.lenovo.livestorage.fragment.ImageFragment;
import com.lenovo.livestorage.fragment.MyDownLoadFragment;
import com.lenovo.livestorage.fragment.RecentFragment;
import com.lenovo.livestorage.fragment.TransferListFragment;
import com.lenovo.livestorage.fragment.VideoFragment;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.request.GetNativeFileTypeDataRequest;
import com.lenovo.livestorage.util.ServerSharedPreferUtils;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ScreenUtils;
import com.lenovo.livestorage.view.BinarySlidingMenu;
import com.lenovo.livestorage.view.ClingView;

import java.util.Locale;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
		ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener, LiveStorageServer.LiveStorageNotifyListener,
		GetNativeFileTypeDataRequest.GetNativeFileTypeDataRequestListener,
		DeleteClientnfoNotify.DeleteClientnfoListener {
	public static final String TAG = "HomeActivity";

	/**
	 * Guide identifiers compared against DEBUG_GUIDE_CUR in isDebugGuide; with DEBUG_GUIDE_CUR at
	 * -1 none of these match, so the guide order depends only on the stored first-run flags.
	 */
	private final static int DEBUG_GUIDE_1 = 1001;
	private final static int DEBUG_GUIDE_2 = 1002;
	private final static int DEBUG_GUIDE_3 = 1003;
	private final static int DEBUG_GUIDE_4 = 1004;
	private final static int DEBUG_GUIDE_CUR = -1;
	private final static long GUIDE_SHOW_DELAY = 0;

	private static final String SAVESTATE_TRANS_LOADING = "SAVESTATE_TRANS_LOADING";
	/**
	 * Tab indexes passed to setFragment; TAB_INDEX_ALL_CLIENT has no case there, so it only
	 * updates mCurrentFragmentTag.
	 */
	public static final int TAB_INDEX_HOME = 0;
	public static final int TAB_INDEX_PHOTO = 1;
	public static final int TAB_INDEX_MUSIC = 2;
	public static final int TAB_INDEX_VIDEO = 3;
	public static final int TAB_INDEX_DOCUMENT = 4;
	public static final int TAB_INDEX_MY_BACKUP = 5;
	public static final int TAB_INDEX_ALL_FILES = 6;
	public static final int TAB_INDEX_RECENT = 7;
	public static final int TAB_INDEX_ALL_CLIENT = 8;
	public static final int TAB_INDEX_TRANSFER_LIST = 9;
	public static final int TAB_INDEX_MY_DOWNLOAD = 10;
	public static final int TAB_INDEX_COUNT = 11;

	/**
	 * Selected client and its id, refreshed from the application on every tab change in setChecked
	 * and overwritten by goMyBackMessageFragment.
	 */
	public ClientInfo clientInfo;
	public boolean isMenuOpen = false;

	/**
	 * Last id handed to setChecked; it starts at 0, so the first setChecked(R.id.home) from
	 * initView always builds the home fragment, and later calls with the same id do nothing.
	 */
	private int mNextCheckedId;

	private View main, left_menu, leftMenuClingView, right_menu, maskView;
	private LayoutInflater inflater;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioHome, mRadioPhoto, mRadioMusic, mRadioVideo,
			mRadioDoc, mRadioBackup, mRadioRecent, mRadioAllfiles;

	private HomeFragment mHomeFragment;
	/**
	 * The fragment most recently passed to replaceFragment; every instanceof dispatch in this
	 * class reads it.
	 */
	private Fragment mCurrentFragment;
	private ImageFragment mImageFragment;
	private AudioFragment mAudioFragment;
	private VideoFragment mVideoFragment;
	private DocumentFragment mDocumentFragment;
	private FileEditorFragment mMyBackupFragment;
	private BackupMessageFragment mBackupMessageFragment;
	private AllFilesFragment mAllFilesFragment;
	private TransferListFragment mTransferListFragment;
	private AllClientFragment mAllClientFragment;
	private MyDownLoadFragment mMyDownLoadFragment;
	private RecentFragment mRecentFragment;
	private BinarySlidingMenu mMenu;
	private int mCurrentFragmentTag = 0;
	public String clientId = "";
	private String lastServerUUID;
	private long lastClickKeyBackTime = 0;
	private TextView mServerName;

	/**
	 * Seven per-type sizes stored and returned as-is by setFileSize and getFileSize; the array is
	 * shared, not copied.
	 */
	private long[] sizes = { 0, 0, 0, 0, 0, 0, 0 };

	public ServerInfo mServerInfo;

	public boolean hasBackupViewClick = false;
	 /**
	  * Static, so it keeps its values across activity instances; setFileCountList fills it from
	  * repcountLists.
	  */
	 public static int[] fileCountList = new int[2];
	public boolean isBackupViewVisible = false;
	/**
	 * Counts from the last successful native file type request; setFileCountList reads indexes 4
	 * and 5 only after checking that the length is 6.
	 */
	public int[] repcountLists;

	public boolean isSearchSDcardSize = false;
	public boolean isSDcardfreeSizeMin = false;

	public boolean hasTransferNotify = false;
	public boolean hasMyDownLoadNotify = false;
	public boolean isChangeHomeRecentTab = false;

	private ImageView transferIcon, myDwonloadIcon;
	private ClingView mCling;
	private Runnable mRunnable;
	private TextView mPassClingView;
	/**
	 * True between onResume and onPause; doInitCling shows a guide only while this is set.
	 */
	public boolean isResumed;

	/**
	 * True from onCreate until the end of the first onResume, so that first setServerInfo call
	 * skips refreshing the home fragment's recent data.
	 */
	private boolean isNewCreateActivity;
	public boolean isUserLeaver;
	public boolean isUserLeaverMine;
	/**
	 * Set by any touch dispatch and cleared in onResume; onStop copies it into isUserLeaverMine to
	 * record whether the user touched the screen while resumed.
	 */
	private boolean isUserTouch;

	/**
	 * Handles the three actions registered in registerReceiver: "add" persists and shows the
	 * transfer badge, "add" and "list" both refresh the transfer list if it is on screen, and the
	 * download action persists and shows the download badge.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.refrensh.transger.add")
					|| action.equals("action.refrensh.transger.list")) {
				// Only "add" raises the badge; "list" just asks a visible transfer list to redraw.
				if (action.equals("action.refrensh.transger.add")) {
					if (mServerInfo != null) {
						// The suffix "_1" keys the transfer badge and "_2" the download badge per
						// server UUID, so each server keeps its own badge state; onResume reads
						// the same keys back.
						String key = mServerInfo.serverUUID + "_1";
						ServerSharedPreferUtils.setBoolean(HomeActivity.this,
								key, true);
					}
					transferIcon.setVisibility(View.VISIBLE);
					hasTransferNotify = true;
				}
				if (mCurrentFragment instanceof TransferListFragment) {
					if (mTransferListFragment != null) {
						mTransferListFragment.notifyTransferListUpdate();
					}
				}
			} else if (action.equals("action.my.download.list")) {
				if (mServerInfo != null) {
					String key = mServerInfo.serverUUID + "_2";
					ServerSharedPreferUtils.setBoolean(HomeActivity.this, key,
							true);
				}
				myDwonloadIcon.setVisibility(View.VISIBLE);
				hasMyDownLoadNotify = true;
			}

			// The receiver only turns the home title badge on; clearing it happens in onClick and
			// onResume.
			if (hasMyDownLoadNotify || hasTransferNotify) {
				setHomeTitleNotify(true);
			}
		}
	};

	/**
	 * Intent extra key and values used by startActBackup and read in onCreate to set needBackup.
	 */
	private static String FROMKEY = "from";
	private static int FROMVALUE_BACKUP = 1;
	private static int FROMVALUE_DEFAULT = 0;

	/**
	 * Set when launched through startActBackup; the backup runs only once showFirstRunHomeCling
	 * finds every guide already seen while the menu is open, and is then cleared so it runs once.
	 */
	private boolean needBackup = false;

	/**
	 * Opens this activity with the backup extra so a full backup is started after the guides.
	 */
	public static void startActBackup(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra(FROMKEY, FROMVALUE_BACKUP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "HomeActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Registered here and removed in onDestroy, so server notifications reach this activity
		// for its whole life.
		getServer().addServerNotifyListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			int from = intent.getIntExtra(FROMKEY, FROMVALUE_DEFAULT);
			needBackup = (from == FROMVALUE_BACKUP);
		}
		LogUtil.d("Guide", "oncreate  needBackup=" + needBackup);

		// initView must run before registerReceiver, since the receiver's handler touches the
		// badge views found there.
		initView();
		registerReceiver();
		// Cleared at the end of onResume, so only the first resume sees it as true.
		isNewCreateActivity = true;
	}

	/**
	 * Requests counts for all file types (reqFileType 0); this activity is passed as the listener,
	 * so the answer arrives in onGetNativeFileTypeDataSuccess.
	 */
	private void startGetNativeFileTypeDataRequest() {
		GetNativeFileTypeDataRequest request = new GetNativeFileTypeDataRequest(this);
		request.reqFileType = 0;
		sendRequest(request);
	}

	/**
	 * Inflates the left menu, main content and right menu and adds them to the sliding menu in
	 * that order, then wires the left menu's buttons to onClick and selects the home tab.
	 */
	private void initView() {
		inflater = LayoutInflater.from(this);
		left_menu = inflater.inflate(R.layout.layout_menu, null);
		main = inflater.inflate(R.layout.main, null);
		right_menu = inflater.inflate(R.layout.layout_menu2, null);
		mMenu = (BinarySlidingMenu) findViewById(R.id.mRoot);

		mMenu.addView(left_menu);
		mMenu.addView(main);

		mMenu.setMenuEnable(1);

		mMenu.addView(right_menu);

		mMenu.isOpaque();

		maskView = main.findViewById(R.id.mask_view);

		// Tracks the open state used throughout the class and shows the mask over the main pane
		// while the menu is open, so a tap on it closes the menu.
		mMenu.setOnMenuOpenListener(new BinarySlidingMenu.OnMenuOpenListener() {

			@Override
			public void onMenuTouchUp(boolean isStatusChanged) {

			}

			@Override
			public void onMenuOpen(boolean isOpen, int flag) {
				isMenuOpen = isOpen;
				maskView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
				LogUtil.d("Guide", "onMenuOpen isopen=" + isOpen + " flag="
						+ flag);
			}

			@Override
			public void onScrollStatusChanged() {
				LogUtil.d("Guide", "onScrollChanged  isMenuOpen=" + isMenuOpen);
				// Any scroll of the menu dismisses a visible guide overlay.
				hideFirstRunCling();
			}
		});

		mServerName = (TextView) left_menu.findViewById(R.id.server_name);

		mRadioGroup = (RadioGroup) left_menu.findViewById(R.id.menu_group);
		transferIcon = (ImageView) left_menu
				.findViewById(R.id.transfer_list_notify_view);
		myDwonloadIcon = (ImageView) left_menu
				.findViewById(R.id.my_download_notify_view);

		mRadioHome = (RadioButton) left_menu.findViewById(R.id.home);
		mRadioHome.setOnClickListener(this);

		mRadioPhoto = (RadioButton) left_menu.findViewById(R.id.photo);
		mRadioPhoto.setOnClickListener(this);

		mRadioMusic = (RadioButton) left_menu.findViewById(R.id.music);
		mRadioMusic.setOnClickListener(this);

		mRadioVideo = (RadioButton) left_menu.findViewById(R.id.video);
		mRadioVideo.setOnClickListener(this);

		mRadioDoc = (RadioButton) left_menu.findViewById(R.id.document);
		mRadioDoc.setOnClickListener(this);

		mRadioBackup = (RadioButton) left_menu.findViewById(R.id.backup);
		mRadioBackup.setOnClickListener(this);

		mRadioRecent = (RadioButton) left_menu.findViewById(R.id.recent);
		mRadioRecent.setOnClickListener(this);

		mRadioAllfiles = (RadioButton) left_menu.findViewById(R.id.all_files);
		mRadioAllfiles.setOnClickListener(this);

		View tvTransferList = left_menu.findViewById(R.id.transfer_list_btn);
		View tvMyDownLoad = left_menu.findViewById(R.id.my_download_btn);

		maskView.setOnClickListener(this);
		tvTransferList.setOnClickListener(this);
		tvMyDownLoad.setOnClickListener(this);

		// Builds the initial HomeFragment; mNextCheckedId is still 0 here, so the call is never
		// skipped.
		setChecked(R.id.home);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		LogUtil.d("RefreshScreen",
				"dm.widthPixels = " + dm.widthPixels + " dm.heightPixels = "
						+ dm.heightPixels + " ; dm.density = " + dm.density
						+ " ; dm.densityDpi = " + dm.densityDpi
						+ " ; dm.scaledDensity = " + dm.scaledDensity
						+ " ; dm.xdpi = " + dm.xdpi + " dm.ydpi = " + dm.ydpi
						+ " language = " + language + " country=" + country);
	}

	/**
	 * True only when debug_flag equals DEBUG_GUIDE_CUR.
	 */
	private boolean isDebugGuide(int debug_flag) {
		return DEBUG_GUIDE_CUR == debug_flag;
	}

	/**
	 * Shows at most one guide per call, in the order backup, content, scroll left, menu scroll
	 * right; each shown guide clears its own flag in doInitCling, so the next call moves to the
	 * next one. Nothing is shown while a backup task is running or while a guide is already
	 * visible.
	 */
	public void showFirstRunHomeCling() {
		BackupManager backupManager = LoadService
				.getBackupManager(HomeActivity.this);

		LogUtil.d("Guide", "backupManager = " + backupManager);

		// A null manager is treated like having no backup task.
		if (backupManager == null
				|| backupManager.getBackupMode() == BackupManager.BACKUP_MODE_NOTASK) {
			LogUtil.d(
					"Guide",
					"showFirstRunHome -- true "
							+ (mCling == null));
			if (!(mCling != null && mCling.getVisibility() == View.VISIBLE)) {
				if (SharedPreferUtils.isFirstGuideCling(HomeActivity.this,
						"prefs_guide_first_home_backup")
						|| isDebugGuide(DEBUG_GUIDE_3)) {
					LogUtil.d("Guide", "show 3");
					doInitCling(R.id.guide_home_backup);
				} else if (SharedPreferUtils.isFirstGuideCling(
						HomeActivity.this,
						"prefs_guide_first_home_content")
						|| isDebugGuide(DEBUG_GUIDE_4)) {
					LogUtil.d("Guide", "show 4");
					doInitCling(R.id.guide_home_content);
				} else if (SharedPreferUtils.isFirstGuideCling(
						HomeActivity.this,
						"prefs_guide_first_home_scrollleft")
						|| isDebugGuide(DEBUG_GUIDE_1)) {
					LogUtil.d("Guide", "show 1");
					doInitCling(R.id.guide_home_scrollleft);
				} else if (SharedPreferUtils.isFirstGuideCling(
						HomeActivity.this,
						"prefs_guide_first_menu_scrollright")
						|| isDebugGuide(DEBUG_GUIDE_2)) {
					LogUtil.d("Guide", "show 2 isMenuOpen=" + isMenuOpen);
					// The menu-scroll guide points at the left menu, so the menu is opened first
					// if it is closed.
					if (!isMenuOpen) {
						scrollLeftMenu();
					}
					doInitCling(R.id.guide_menu_scrollright);
				} else if (isMenuOpen) {
					LogUtil.d("Guide", "else  -- ");
					hideFirstRunCling();
					scrollLeftMenu();
					if (needBackup) {
						doBackup();
						needBackup = false;
					}
				}
			}
		}
	}

	/**
	 * Nulling mCling matters: showFirstRunHomeCling only skips when a non-null cling is visible.
	 */
	private void hideFirstRunCling() {
		LogUtil.d("Guide", "hideFirstRunCling mCling != null?" + (mCling != null));
		if (mCling != null) {
			mCling.setVisibility(View.GONE);
			mCling = null;
		}
	}

	/**
	 * Shows the guide overlay with the given view id only while the home fragment is current and
	 * the activity is resumed; otherwise it just logs. Showing a guide also clears its first-run
	 * flag, so it is not repeated.
	 */
	private void doInitCling(int resouceId) {
		LogUtil.d("Guide", " running .... resouceId = " + resouceId);
		
		if (mCurrentFragment instanceof HomeFragment && isResumed) {

			// Only one overlay is visible at a time: the previous one is hidden before switching.
			if (null != mCling) {
				mCling.setVisibility(View.GONE);
			}
			mCling = (ClingView) findViewById(resouceId);
			// The cling listener calls showFirstRunHomeCling again, chaining to the next guide.
			mCling.setClingListener(new MClingListener());

			mPassClingView = (TextView) mCling
					.findViewById(R.id.pass_cling_view);
			
			// The skip button hides the overlay and marks all four guides as seen, ending the
			// chain.
			mPassClingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideFirstRunCling();
					setGoneGuideCling();
				}
			});
			
			mCling.setVisibility(View.VISIBLE);

			int bottomKeyHeight = ScreenUtils.getBottomKeyboardHeight(this);
			// A third of the navigation bar height is taken off the hint positions; e.g. a bar of
			// 144 px gives 48, so a top margin of 100 becomes 52 and one of 30 is clamped to 0.
			int adjustbottomHeight = bottomKeyHeight / 3;

			LogUtil.d("Guide", "bottomkey = " + bottomKeyHeight
					+ " adjustHeight=" + adjustbottomHeight);

			switch (resouceId) {
			case R.id.guide_home_scrollleft:

				View hint1TV = mCling.findViewById(R.id.guide_hint_1);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hint1TV
						.getLayoutParams();
				params.topMargin = Math.max(
						params.topMargin - adjustbottomHeight, 0);
				LogUtil.d("Guide", "params.topMargin = " + params.topMargin
						+ "  ;; " + (params.topMargin - adjustbottomHeight));
				hint1TV.setLayoutParams(params);

				SharedPreferUtils.setGuideCling(this,
						"prefs_guide_first_home_scrollleft", false);
				break;
			case R.id.guide_menu_scrollright:

				View hint2TV = mCling.findViewById(R.id.guide_hint_2);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) hint2TV
						.getLayoutParams();
				params2.topMargin = Math.max(
						params2.topMargin - adjustbottomHeight, 0);
				LogUtil.d("Guide", "params.topMargin = " + params2.topMargin
						+ "  ;; " + (params2.topMargin - adjustbottomHeight));
				hint2TV.setLayoutParams(params2);
				SharedPreferUtils.setGuideCling(this,
						"prefs_guide_first_menu_scrollright", false);
				break;

			case R.id.guide_home_backup:
				SharedPreferUtils.setGuideCling(this,
						"prefs_guide_first_home_backup", false);
				break;

			case R.id.guide_home_content:

				View topLayout = mCling.findViewById(R.id.guide_4_layout);
				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) topLayout
						.getLayoutParams();
				if (android.os.Build.VERSION.SDK_INT >= 1000) {
					params4.height = getResources().getDimensionPixelSize(
							R.dimen.guide_4_topview_height_transstatus);
				}
				// The top area shrinks by the same amount but not below it; with an adjustment of
				// 48, a height of 200 becomes 152 and a height of 60 becomes 48.
				params4.height = Math.max(params4.height
						- adjustbottomHeight, adjustbottomHeight);
				LogUtil.d("Guide", "params.height = " + params4.height + "  ;; "
						+ (params4.height - adjustbottomHeight));
				topLayout.setLayoutParams(params4);

				SharedPreferUtils.setGuideCling(this,
						"prefs_guide_first_home_content", false);
				break;
			default:
				break;
			}

			View close = mCling.findViewById(R.id.guide_close);

			if (Build.VERSION.SDK_INT >= 1000) {
				int statusHeight = ScreenUtils.getStatusHeight(this);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) close
						.getLayoutParams();
				layoutParams.topMargin += statusHeight;
				close.setLayoutParams(layoutParams);
			}
			// The close button goes through onClick, which hides this guide and shows the next
			// one.
			close.setOnClickListener(this);

		} else {
			LogUtil.d("Guide", " not homeFragment -- return   isResumed="
					+ isResumed
					+ "  mCurrentFragment = "
					+ (mCurrentFragment == null ? " null " : mCurrentFragment
							.getClass().getSimpleName()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "homeActivity onresume() 1 " + mCurrentFragment);

		// Clears the application's restart flag now that the activity is in front again.
		LiveStorageApplication.getInstance().isReStartAppliction = false;
		isResumed = true;
		isUserLeaver = false;
		isUserLeaverMine = false;
		// Starts a fresh touch window for onStop to read.
		isUserTouch = false;

		// The server can change while paused, so server info is read again on every resume.
		mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
		setServerInfo();

		LogUtil.d(TAG,
				(mServerInfo == null ? "mServerInfo is null" : mServerInfo
						.toString()));
		if (mServerInfo != null && mServerInfo.serverUUID != null) {
			LogUtil.d(TAG, "mServerInfo.serverUUID :" + mServerInfo.serverUUID
					+ " ,lastServerUUID :" + lastServerUUID);
			// lastServerUUID is null on the first resume, so counts are always requested once;
			// after that they are requested again only when the server UUID changes.
			// setChecked(R.id.home) rebuilds the home tab only if another tab was selected.
			if (!mServerInfo.serverUUID.equals(this.lastServerUUID)) {
				startGetNativeFileTypeDataRequest();
				this.lastServerUUID = mServerInfo.serverUUID;
				setChecked(R.id.home);
			}
			// Restores this server's badge state from preferences, so badges follow the server
			// rather than the activity.
			String transferKey = mServerInfo.serverUUID + "_1";
			hasTransferNotify = ServerSharedPreferUtils.getBoolean(this,
					transferKey, false);

			String mydownloadKey = mServerInfo.serverUUID + "_2";
			hasMyDownLoadNotify = ServerSharedPreferUtils.getBoolean(this,
					mydownloadKey, false);
			transferIcon.setVisibility(hasTransferNotify ? View.VISIBLE
					: View.GONE);
			myDwonloadIcon.setVisibility(hasMyDownLoadNotify ? View.VISIBLE
					: View.GONE);

			if (!hasTransferNotify && !hasMyDownLoadNotify) {
				setHomeTitleNotify(false);
			} else {
				setHomeTitleNotify(true);
			}
		}
		LogUtil.d(TAG, "homeActivity onresume() ---- end");
		// Reapplies the menu labels, picking up any resource change since they were last set.
		setRadioBtnText();
		isNewCreateActivity = false;
	}

	private void setRadioBtnText() {
		if (mRadioHome != null) {
			mRadioHome.setText(R.string.common_title_home);
		}
		if (mRadioPhoto != null) {
			mRadioPhoto.setText(R.string.common_title_picture);
		}
		if (mRadioMusic != null) {
			mRadioMusic.setText(R.string.common_title_music);
		}
		if (mRadioVideo != null) {
			mRadioVideo.setText(R.string.common_title_video);
		}
		if (mRadioDoc != null) {
			mRadioDoc.setText(R.string.common_title_document);
		}
		if (mRadioBackup != null) {
			mRadioBackup.setText(R.string.common_title_mybackup);
		}

		if (mRadioAllfiles != null) {
			mRadioAllfiles.setText(R.string.common_title_allfiles);
		}

		if (mRadioRecent != null) {
			mRadioRecent.setText(R.string.common_title_recent);
		}
	}

	/**
	 * mCurrentFragment is updated before the commit, so instanceof checks see the new fragment at
	 * once. commitAllowingStateLoss lets callbacks swap fragments after the state has been saved
	 * without throwing, at the cost of the change not being saved.
	 */
	private void replaceFragment(Fragment fragment) {
		LogUtil.d("Fragment", "replaceFragment");
		mCurrentFragment = fragment;
		FragmentTransaction transaction = this.getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.message_fragment, fragment);
		transaction.commitAllowingStateLoss();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refrensh.transger.add");
		intentFilter.addAction("action.refrensh.transger.list");
		intentFilter.addAction("action.my.download.list");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	/**
	 * Most tabs get a new fragment on every call and so start fresh; all files and my download
	 * reuse their cached instance and keep their state.
	 */
	public void setFragment(int tag) {
		LogUtil.d("Fragment", "setFragment");
		mCurrentFragmentTag = tag;
		switch (tag) {
		case HomeActivity.TAB_INDEX_HOME: {
			mHomeFragment = null;

			mHomeFragment = new HomeFragment();
			replaceFragment(mHomeFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_PHOTO: {
			mImageFragment = null;
			mImageFragment = new ImageFragment();
			replaceFragment(mImageFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_MUSIC: {
			mAudioFragment = null;
			mAudioFragment = new AudioFragment();
			replaceFragment(mAudioFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_VIDEO: {
			mVideoFragment = null;
			mVideoFragment = new VideoFragment();
			replaceFragment(mVideoFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_DOCUMENT: {
			mDocumentFragment = null;
			mDocumentFragment = new DocumentFragment();
			replaceFragment(mDocumentFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_MY_BACKUP: {
			mBackupMessageFragment = null;
			mBackupMessageFragment = new BackupMessageFragment(0);
			replaceFragment(mBackupMessageFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_ALL_FILES: {
			if (mAllFilesFragment == null) {
				mAllFilesFragment = new AllFilesFragment();
			}
			replaceFragment(mAllFilesFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_RECENT: {
			mRecentFragment = null;
			mRecentFragment = new RecentFragment();
			replaceFragment(mRecentFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_TRANSFER_LIST: {
			mTransferListFragment = null;
			mTransferListFragment = new TransferListFragment();
			replaceFragment(mTransferListFragment);
			break;
		}
		case HomeActivity.TAB_INDEX_MY_DOWNLOAD: {
			if (mMyDownLoadFragment == null) {
				mMyDownLoadFragment = new MyDownLoadFragment();
			}
			replaceFragment(mMyDownLoadFragment);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Delegates to the sliding menu; callers use it to toggle the left menu while isMenuOpen says
	 * it is open, and in the guide flow to open it.
	 */
	public void scrollLeftMenu() {
		if (mMenu != null) {
			LogUtil.d("Guide", "HomeActivity.scrollLeftMenu");
			mMenu.scrollLeftMenu();
		}
	}

	/**
	 * Closes any guide and the open menu first, then checks the radio button and switches
	 * fragments only if the id differs from the last one, so choosing the current tab again keeps
	 * its fragment.
	 */
	public void setChecked(int id) {
		LogUtil.d("Fragment", "setChecked id=" + id);
		hideFirstRunCling();

		if (isMenuOpen) {
			scrollLeftMenu();
		}

		if (null != mRadioGroup && mNextCheckedId != id) {
			mRadioGroup.check(id);
			mNextCheckedId = id;

			// Client data is reloaded on each real tab change so the new fragment reads current
			// values from the public fields.
			clientInfo = LiveStorageApplication.getInstance().getClientInfo();
			clientId = LiveStorageApplication.getInstance().getClientId();

			switch (id) {
			case R.id.home: {
				setFragment(HomeActivity.TAB_INDEX_HOME);
				break;
			}
			case R.id.photo: {
				setFragment(HomeActivity.TAB_INDEX_PHOTO);
				break;
			}
			case R.id.music: {
				setFragment(HomeActivity.TAB_INDEX_MUSIC);
				break;
			}
			case R.id.video: {
				setFragment(HomeActivity.TAB_INDEX_VIDEO);
				break;
			}
			case R.id.document: {
				setFragment(HomeActivity.TAB_INDEX_DOCUMENT);
				break;
			}
			case R.id.backup: {
				setFragment(HomeActivity.TAB_INDEX_MY_BACKUP);
				break;
			}
			case R.id.all_files: {
				setFragment(HomeActivity.TAB_INDEX_ALL_FILES);
				break;
			}
			case R.id.recent: {
				setFragment(HomeActivity.TAB_INDEX_RECENT);
				break;
			}
			case R.id.transfer_list: {
				setFragment(HomeActivity.TAB_INDEX_TRANSFER_LIST);
				break;
			}
			case R.id.my_download: {
				setFragment(HomeActivity.TAB_INDEX_MY_DOWNLOAD);
				break;
			}
			// Ids without a case, such as R.id.all_client, still check the radio button and update
			// mNextCheckedId; the caller then places the fragment itself.
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		LogUtil.d(TAG, " onBackPressed");
		goHomeFragment();
	}

	/**
	 * Back closes an open menu first; on the home tab it exits the app; otherwise the current
	 * fragment may consume it through its own onBackPressed, and if it returns false, or no known
	 * fragment matches, the home tab is selected.
	 */
	public void goHomeFragment() {
		if (isMenuOpen) {
			scrollLeftMenu();
		} else {
			if (mRadioGroup.getCheckedRadioButtonId() == R.id.home) {
				((LiveStorageApplication) getApplication()).exitApp();
				super.onBackPressed();
			} else if (mCurrentFragment instanceof AllFilesFragment
					&& mAllFilesFragment != null) {
				if (!mAllFilesFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof BackupMessageFragment
					&& mBackupMessageFragment != null) {
				if (!mBackupMessageFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof ImageFragment
					&& mImageFragment != null) {
				if (!mImageFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof AudioFragment
					&& mAudioFragment != null) {
				if (!mAudioFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof VideoFragment
					&& mVideoFragment != null) {
				if (!mVideoFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof DocumentFragment
					&& mDocumentFragment != null) {
				if (!mDocumentFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof AllClientFragment
					&& mAllClientFragment != null) {
				if (!mAllClientFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof MyDownLoadFragment
					&& mMyDownLoadFragment != null) {
				if (!mMyDownLoadFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof RecentFragment
					&& mRecentFragment != null) {
				if (!mRecentFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			} else if (mCurrentFragment instanceof TransferListFragment
					&& mTransferListFragment != null) {
				if (!mTransferListFragment.onBackPressed()) {
					setChecked(R.id.home);
				}
			}

			else {
				setChecked(R.id.home);
			}
		}
	}

	/**
	 * A from value of 2 first marks the all-client entry as selected; then the client is stored in
	 * the public fields before a new BackupMessageFragment is created, so it can read them.
	 */
	public void goMyBackMessageFragment(String clientId,
			ClientInfo clientInfo, int from) {
		if (from == 2) {
			setChecked(R.id.all_client);
		}
		this.clientId = clientId;
		this.clientInfo = clientInfo;
		mBackupMessageFragment = null;
		mBackupMessageFragment = new BackupMessageFragment(from);
		replaceFragment(mBackupMessageFragment);
	}

	/**
	 * Bypasses setChecked, so the selected radio button and mNextCheckedId stay as they were.
	 */
	public void goRecentFragment(int tab) {
		mRecentFragment = null;
		mRecentFragment = new RecentFragment(tab);
		replaceFragment(mRecentFragment);
	}

	/**
	 * setChecked records the all-client id, and the fragment is cached and reused on later calls.
	 */
	public void goAllClientFragment() {
		setChecked(R.id.all_client);
		if (mAllClientFragment == null) {
			mAllClientFragment = new AllClientFragment();
		}
		replaceFragment(mAllClientFragment);
	}

	public void setFileSize(long[] size) {
		this.sizes = size;
	}

	public long[] getFileSize() {
		return this.sizes;
	}

	@Override
	public void onClick(View v) {
		// Menu tab buttons only switch tabs while the menu is open, so they react only when the
		// user can see them.
		switch (v.getId()) {
		case R.id.home:
		case R.id.photo:
		case R.id.music:
		case R.id.video:
		case R.id.document:
		case R.id.backup:
		case R.id.all_files:
		case R.id.recent:
			if (isMenuOpen) {
				setChecked(v.getId());
			}

			break;
		case R.id.transfer_list_btn:
			// Clears this server's transfer badge both in preferences and on screen before opening
			// the list; the home title badge is cleared only if the download badge is also off.
			if (mServerInfo != null) {
				String key = mServerInfo.serverUUID + "_1";
				ServerSharedPreferUtils
						.setBoolean(HomeActivity.this, key, false);
			}
			transferIcon.setVisibility(View.GONE);
			hasTransferNotify = false;
			setChecked(R.id.transfer_list);
			if (!hasTransferNotify && !hasMyDownLoadNotify) {
				setHomeTitleNotify(false);
			}
			break;
		case R.id.my_download_btn:
			if (mServerInfo != null) {
				String mydownLoadKey = mServerInfo.serverUUID + "_2";
				ServerSharedPreferUtils.setBoolean(HomeActivity.this,
						mydownLoadKey, false);
			}
			myDwonloadIcon.setVisibility(View.GONE);
			hasMyDownLoadNotify = false;
			setChecked(R.id.my_download);
			if (!hasTransferNotify && !hasMyDownLoadNotify) {
				setHomeTitleNotify(false);
			}
			break;
		case R.id.mask_view:
			if (isMenuOpen) {
				scrollLeftMenu();
			}
			break;
		// Closing a guide moves on to the next one rather than ending the sequence.
		case R.id.guide_close:
			hideFirstRunCling();
			showFirstRunHomeCling();
			break;
		default:
			break;
		}
	}

	/**
	 * Bridges ClingView's callback to showFirstRunHomeCling so the next guide appears.
	 */
	class MClingListener implements ClingView.ClingListener {
		@Override
		public void showCling() {
			showFirstRunHomeCling();
		}
	}

	/**
	 * Marks all four guides as seen.
	 */
	private void setGoneGuideCling() {
		SharedPreferUtils.setGuideCling(HomeActivity.this,
				"prefs_guide_first_home_scrollleft", false);
		SharedPreferUtils.setGuideCling(HomeActivity.this,
				"prefs_guide_first_menu_scrollright", false);
		SharedPreferUtils.setGuideCling(HomeActivity.this,
				"prefs_guide_first_home_backup", false);
		SharedPreferUtils.setGuideCling(HomeActivity.this,
				"prefs_guide_first_home_content", false);
	}

	@Override
	public void onRequestError(RequestBase request) {

	}

	/**
	 * Updates the menu title and, while the home tab is selected, the home fragment's server name;
	 * an empty service name leaves both unchanged. Recent data is reloaded only after the first
	 * resume.
	 */
	private void setServerInfo() {
		ServerInfo serverInfo = LiveStorageApplication.getInstance()
				.getServerInfo();
		if (serverInfo != null) {
			String serviceName = serverInfo.serviceName;
			if (!TextUtils.isEmpty(serviceName)) {
				LogUtil.d("glg", "serviceName : " + serviceName);
				mServerName.setText(serviceName);
				if (mRadioGroup.getCheckedRadioButtonId() == R.id.home) {
					if (mHomeFragment != null) {
						mHomeFragment.setServerName(serviceName);
						if (!isNewCreateActivity) {
							mHomeFragment.changeRecentData();
						}
					}
				}
			}
		}
	}

	/**
	 * Only the home fragment shows the title badge, so the call has no effect on other tabs.
	 */
	private void setHomeTitleNotify(boolean isShowNotify) {
		if (mRadioGroup.getCheckedRadioButtonId() == R.id.home) {
			if (mHomeFragment != null) {
				mHomeFragment.setHomeTitileNotify(isShowNotify);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.d(TAG, "HomeActivity onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d(TAG, "HomeActivity onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d(TAG, "HomeActivity onStop" + " ;; isUserLeaver="
				+ isUserLeaver + " isUserLeaverMine=" + isUserLeaverMine);
		// Keeps whether a touch came in between the last resume and this stop.
		isUserLeaverMine = isUserTouch;
	}

	@Override
	public void onDestroy() {
		// Undoes the listener and receiver registration done in onCreate.
		getServer().removeServerNotifyListener(this);
		unregisterReceiver(mRefreshBroadcastReceiver);
		if (main != null) {
			main.removeCallbacks(mRunnable);
		}
		super.onDestroy();
		LogUtil.d(TAG, "HomeActivity onDestroy");
	}

	@Override
	protected void onServerInfoChange() {
		mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
		setServerInfo();
	}

	@Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
		LogUtil.d("SOCKET", " onClientBackupInfoChange ");

		LogUtil.d("Notify", " activity --- onClientBackupInfoChange ----------- request = " + request);
		// The current fragment is told first; then, for a non-null notice, the file type counts
		// are requested again.
		if (mCurrentFragment instanceof BaseFragment) {
			((BaseFragment) mCurrentFragment)
					.onClientBackupInfoChange(request);
		}
		if (request != null) {
			startGetNativeFileTypeDataRequest();
		}
	}

	@Override
	public void onGetNativeFileTypeDataSuccess(GetNativeFileTypeDataRequest request) {
		// A repResult of 0 means success; other values are only logged.
		if (request.repResult == 0) {
			this.repcountLists = request.repcountList;
			// The static count array is only updated when exactly six counts come back, since
			// indexes 4 and 5 are read.
			if (this.repcountLists != null && this.repcountLists.length == 6) {
				setFileCountList();
			}
			// The home fragment gets the counts only while it is current and the home tab is
			// selected.
			if ((mCurrentFragment instanceof HomeFragment)
					&& (mRadioGroup.getCheckedRadioButtonId() == R.id.home)) {
				((HomeFragment) mCurrentFragment)
						.setFileClassifyCount(repcountLists);
			}
			LogUtil.d("HomeActivity", "GetNativeFileTypeDataRequest ok");
		} else {
			LogUtil.d("HomeActivity", "GetNativeFileTypeDataRequest fail");
		}
	}

	@Override
	protected void onServerDisconnected() {
		super.onServerDisconnected();
		// Like the other server callbacks below, the base class handles it first and then the
		// current fragment is told if it is a BaseFragment.
		if (mCurrentFragment instanceof BaseFragment) {
			((BaseFragment) mCurrentFragment).onServerDisconnected();
		}
	}

	@Override
	protected void onLoginSuccess() {
		super.onLoginSuccess();
		LogUtil.d(
				"BaseActivity",
				"HomeActivity onLoginSuccess  mCurrentFragment = "
						+ (mCurrentFragment == null ? "null"
								: mCurrentFragment.getClass().getSimpleName()));
		if (mCurrentFragment instanceof BaseFragment) {
			((BaseFragment) mCurrentFragment).onLoginSuccess();
		}
	}

	@Override
	protected void onLoginFailed() {
		super.onLoginFailed();
		if (mCurrentFragment instanceof BaseFragment) {
			((BaseFragment) mCurrentFragment).onLoginFailed();
		}
	}

	@Override
	protected void onServerConnectedFailed() {
		super.onServerConnectedFailed();
		if (mCurrentFragment instanceof BaseFragment) {
			((BaseFragment) mCurrentFragment).onServerConnectedFailed();
		}
	}

	/**
	 * Index 0 takes the sixth count and index 1 the fifth; e.g. counts {3,1,4,1,5,9} give {9,5}.
	 */
	private void setFileCountList() {
		fileCountList[0] = this.repcountLists[5];
		fileCountList[1] = this.repcountLists[4];
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		isUserLeaver = true;
		LogUtil.d(TAG, "homeActivity -- onUserLeaveHint");
		// Hides the guide when the user leaves, so it is not left over the screen on return.
		hideFirstRunCling();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		LogUtil.d(TAG, "homeActivity -- onUserInteraction");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LogUtil.d(TAG, "homeActivity -- dispatchTouchEvent ev =" + ev.getAction());
		isUserTouch = true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Blocks doInitCling from showing guides until the next resume.
		isResumed = false;

		LogUtil.d(TAG, "HomeActivity onPause()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		LogUtil.d(TAG,
				"HomeActivity onRestoreInstanceState() savedInstanceState "
						+ (savedInstanceState == null ? "null"
								: savedInstanceState
										.get(SAVESTATE_TRANS_LOADING)));
	}

	/**
	 * Starts a backup of all selected file types; without a backup manager a network interruption
	 * toast is shown instead.
	 */
	private void doBackup() {
		LogUtil.d("Guide", "doBackup ");
		BackupManager backupManager = LoadService.getBackupManager(getApplicationContext());
		if (backupManager != null) {
			backupManager.backupAllSelectTypeFile(false);
		} else {
			LogUtil.d("Guide", "doBackup  error  -- backupManager == null");
			ToastUtils.showLong(getApplicationContext(), R.string.common_error_network_interrupt);
		}
	}

	@Override
	public void onDeleteClientnfo(DeleteClientnfoNotify request) {
		LogUtil.d("SOCKET", " onDeleteClientnfo ");
		
		LogUtil.d("Notify", " activity --- onDeleteClientnfo ----------- request = " + request);

		// Passes the deletion notice to the current fragment only.
		if (mCurrentFragment instanceof BaseFragment) {
			((BaseFragment) mCurrentFragment).onDeleteClientInfo(request);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only gained focus is forwarded, and only while the home fragment is current.
		if (mHomeFragment != null && mHomeFragment == mCurrentFragment && hasFocus) {
			mHomeFragment.onWindowFocusChanged(hasFocus);
		}
	}

}
