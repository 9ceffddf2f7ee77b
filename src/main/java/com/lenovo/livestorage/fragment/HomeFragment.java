/*
 * Runs the storage app's home screen: six file-category tiles with counts, a collapsible backup
 * panel that shows either storage use or live backup progress, and a recent area with tabs for
 * visited files and backed-up devices. Backup state reaches the screen from the backup manager's
 * callback and a login broadcast receiver. Both are turned into messages on the handler field, so
 * all view changes happen on one thread; a one-second timer posts there too, to refresh the
 * transfer speed. The inner manager class runs the recent area: it reads visited files from a
 * database on a worker thread, and gets device lists and unread counts from server requests. While
 * animation is on, the tiles, names and title drop into place through delayed messages on the
 * animator handler once focus arrives. A three-second timer then turns the animation flag off for
 * the whole application.
 */
package com.lenovo.livestorage.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.BackupActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.request.GetRecentBackupDeviceListRequest;
import com.lenovo.livestorage.server.request.GetRecentShareFileListRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedFileDetailedRequest;
import com.lenovo.livestorage.util.CollectionUtils;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileViewInteractionHub;
import com.lenovo.livestorage.view.BackupViewBg;
import com.lenovo.livestorage.view.MTouchFrameLayout;
import com.lenovo.livestorage.view.RecentItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets server notifications through its overrides (client deletion, backup-info change) and
 * receives file-detail replies. It is added to the server in onCreate and removed in onDestroy.
 */
public class HomeFragment extends BaseTitleBarFragment implements View.OnClickListener, LiveStorageServer.LiveStorageNotifyListener, GetSpecifiedFileDetailedRequest.GetSpecifiedFileDetailedRequestListener {
	/**
	 * True while the backup panel is expanded; it starts true and only the two duration setters
	 * change it, so showBackupView uses it to skip a move that would change nothing.
	 */
	private boolean isVisibleBackupView = true;

	public static String TAG = "HomeActivity";

	private HomeActivity mMainActivity;
	private Resources mResources;

	private View mTableView;

	private View mTableTopView;

	private View mTableBottomView;

	private TextView mPictureCount;

	private TextView mMusicCount;

	private TextView mVideoCount;

	private TextView mDocumentCount;

	private TextView mBackupCount;

	private TextView mAllFileCount;

	private TextView mPictureText;

	private TextView mMusicText;

	private TextView mVideoText;

	private TextView mDocumentText;

	private TextView mBackupText;

	private TextView mAllFileText;

	private ImageView mPictureiv;

	private ImageView mMusiciv;

	private ImageView mVideoiv;

	private ImageView mDociv;

	private ImageView mBackiv;

	private ImageView mAllFileiv;

	private ImageView uporDownView;
	private View mTabLayouyView;

	private TextView totalSize;

	private TextView freeSize;

	private Button backupButton;

	private ImageView backupInfo;
	private TextView backupTitle;

	private View recentAreaView;

	private RelativeLayout backupDetail;

	private LinearLayout backupLegend;
	private LinearLayout backupText;

	private View backupView;
	private int backupViewBgheight;

	protected int count;

	private View mTitleView;

	private RelativeLayout mRecentTabView;

	private BackupViewBg backupViewBg;

	/**
	 * Replaced by startBackupTimer and cancelled and nulled by stopBackupTimer, so it is null
	 * between a stop and the next start.
	 */
	private Timer backupTimer = new Timer();

	/**
	 * Backup byte count seen at the previous one-second tick; the speed shown is the change since
	 * then, and 0 means the next tick only takes a baseline.
	 */
	private long currentSize = 0;

	private ServerInfo mServerInfo;

	/**
	 * True while the panel shows a running backup (set by updateBackupTaskView, cleared by
	 * setBackupNoTaskView); it decides what the backup button does and whether speed ticks update
	 * the text.
	 */
	private boolean isBackuoTasking = false;

	/**
	 * What codes for the animator handler; the icon and text codes carry a step index in arg1 that
	 * walks from 0 to 5, one step per tile.
	 */
	private static final int MESSAGE_ANIMATOR_ICON = 1;
	private static final int MESSAGE_ANIMATOR_TEXT = 2;
	private static final int MESSAGE_SHOW_VIEW = 3;

	private static final int MESSAGE_ANIMATOR_TITLE = 4;

	private LiveStorageAlertDialog mBackupTaskCancelDialog;

	/**
	 * Animation copies of the six tile icons in tile order (picture, music, video, document,
	 * backup, all files); the animator handler's arg1 step indexes this list and the name list
	 * below.
	 */
	private ArrayList<ImageView> mIconAnimatorList;

	private ArrayList<TextView> mTextNameList;

	private Timer animTimer = new Timer();

	/**
	 * Read in onCreate; when true, onCreateView leaves the backup panel open whatever the backup
	 * settings say.
	 */
	private boolean firstPageHome;

	/**
	 * Overlay given setHider(true) while the intro runs and setHider(false) when the three-second
	 * timer ends it.
	 */
	private MTouchFrameLayout mHiderLayout;
	private static final int MESSAGE_HIDDEN_HOME_FRAGMENT = 0x20;

	private ImageView mPictureAnim;

	private ImageView mMusicAnim;

	private ImageView mVideoAnim;

	private ImageView mDocAnim;

	private ImageView mBackAnim;

	private ImageView mAllFileAnim;

	private TextView mPictureTextAnim;

	private TextView mMusicTextAnim;

	private TextView mVideoTextAnim;

	private TextView mDocumentTextAnim;

	private TextView mBackupTextAnim;

	private TextView mAllFileTextAnim;

	private TextView mIconTitle;

	private boolean isOnceItemDoAnimation = false;

	/**
	 * Last unread count per backup client id, filled by share-file replies and reused when items
	 * are rebuilt without animation, so a badge shows before the new reply arrives.
	 */
	private Map<String, Integer> mRecentUploadMap;

	private RecentUpLoadFileDao mRecentUpLoadFileDao;

	/**
	 * Becomes true when the first animated row of device items finishes, so later rebuilds skip
	 * the slide-in and request counts at once.
	 */
	private boolean isUpdateUploadClientData = false;

	/**
	 * Set once the intro has started for this fragment, so onWindowFocusChanged does not restart
	 * it and onResume shows the real views directly.
	 */
	private boolean isIconDoAnimation = false;

	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604 800 000 ms; the product is computed in int arithmetic, where
	 * it fits, before widening to long.
	 */
	private static final long oneWeek =  7 * 24 * 60 * 60 * 1000;
	
	/**
	 * Created in onCreateView and released in onDestroy; the public methods that reach it check it
	 * for null because they can run before the view exists.
	 */
	private RecentAreaUIManager recentAreaUIManager;

	/**
	 * Runs after onAttach, so mMainActivity is already set when the first-page flag is read;
	 * setFirstPageHome then updates the stored flag while the field keeps the value read here for
	 * onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "HomeFragment onCreate ");
		mResources = getResources();
		// Paired with removeServerNotifyListener in onDestroy; without that removal the server
		// would keep calling this fragment after it is gone.
		getServer().addServerNotifyListener(this);
		mRecentUploadMap = new HashMap<String, Integer>();

		firstPageHome = SharedPreferUtils.isFirstPageHome(mMainActivity);
		if (firstPageHome) {
			SharedPreferUtils.setFirstPageHome(mMainActivity);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.d(TAG, "HomeFragment onAttach ");
		mMainActivity = (HomeActivity) activity;
	}

	/**
	 * Builds the layout, fills in counts already cached on the activity, and sets the panel's
	 * starting state before the animation copies are found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "HomeFragment onCreateView ");
		mRecentUpLoadFileDao = RecentUpLoadFileDao.getInstance(mMainActivity);
		View v = inflater.inflate(R.layout.home_fragment, container, false);

		initTableView(v);
		initTableBottomView(v);

		recentAreaUIManager = new RecentAreaUIManager(v);
		
		if (mMainActivity != null) {
			setFileClassifyCount(mMainActivity.repcountLists);
		}
		// A first page keeps the panel open. Otherwise it is hidden, unless auto backup is off and
		// either a week has passed since the last backup or the activity has flagged low SD space.
		// A toggle the user made earlier, remembered on the activity, overrides both. Example:
		// auto backup off, last backup eight days ago, no toggle: the panel shows.
		boolean isShowBackupView = true;
		if (!firstPageHome) {
			isShowBackupView = false;

			boolean autoBackup = BackupSettingDao.getInstance().isAutoBackup();
			if (!autoBackup) {
				long lastBackupTime = BackupSettingDao.getInstance().getLastBackupTime();
				long currentTimeMillis = System.currentTimeMillis();
				if ((currentTimeMillis - lastBackupTime) >= oneWeek
						|| (mMainActivity != null && mMainActivity.isSearchSDcardSize && mMainActivity.isSDcardfreeSizeMin)) {
					isShowBackupView = true;
				}
			}
			if (mMainActivity != null && mMainActivity.hasBackupViewClick) {
				isShowBackupView = mMainActivity.isBackupViewVisible;
			}

		}
		if (!isShowBackupView) {
			// The panel has not been measured yet, so the collapse distances come from the
			// dimension resource, and duration 0 makes the collapse instant.
			backupViewBgheight = getResources().getDimensionPixelSize(R.dimen.backup_view_height);
			showBackupView(false);
		}
		mHiderLayout = (MTouchFrameLayout) v.findViewById(R.id.home_fragment_hidden);

		mIconTitle = (TextView) v.findViewById(R.id.home_table_title);

		initAnimatorView(v);

		return v;

	}

	/**
	 * Collects the six icon copies and six name copies in the same tile order as the real views;
	 * the animator handler indexes both lists by one step number, so the order must match
	 * prepareAnimator.
	 */
	private void initAnimatorView(View v) {
		mIconAnimatorList = new ArrayList<ImageView>();
		mPictureAnim = (ImageView) v.findViewById(R.id.home_picture_img_anim);
		mIconAnimatorList.add(mPictureAnim);

		mMusicAnim = (ImageView) v.findViewById(R.id.home_music_img_anim);
		mIconAnimatorList.add(mMusicAnim);

		mVideoAnim = (ImageView) v.findViewById(R.id.home_video_img_anim);
		mIconAnimatorList.add(mVideoAnim);

		mDocAnim = (ImageView) v.findViewById(R.id.home_document_img_anim);
		mIconAnimatorList.add(mDocAnim);

		mBackAnim = (ImageView) v.findViewById(R.id.home_backup_img_anim);
		mIconAnimatorList.add(mBackAnim);

		mAllFileAnim = (ImageView) v.findViewById(R.id.home_all_file_img_anim);
		mIconAnimatorList.add(mAllFileAnim);

		mTextNameList = new ArrayList<TextView>();
		mPictureTextAnim = (TextView) v.findViewById(R.id.home_picture_name_anim);
		mTextNameList.add(mPictureTextAnim);

		mMusicTextAnim = (TextView) v.findViewById(R.id.home_music_name_anim);
		mTextNameList.add(mMusicTextAnim);
		mVideoTextAnim = (TextView) v.findViewById(R.id.home_video_name_anim);
		mTextNameList.add(mVideoTextAnim);
		mDocumentTextAnim = (TextView) v.findViewById(R.id.home_document_name_anim);
		mTextNameList.add(mDocumentTextAnim);

		mBackupTextAnim = (TextView) v.findViewById(R.id.home_backup_name_anim);
		mTextNameList.add(mBackupTextAnim);

		mAllFileTextAnim = (TextView) v.findViewById(R.id.home_all_file_name_anim);
		mTextNameList.add(mAllFileTextAnim);

	}

	/**
	 * Finds the backup panel and the views it pushes, and wires the arrow so a tap or a vertical
	 * drag toggles the panel.
	 */
	private void initTableBottomView(View v) {
		recentAreaView = v.findViewById(R.id.recent_area);
		mTabLayouyView = v.findViewById(R.id.table_layout);
		backupView = v.findViewById(R.id.backup_view);
		uporDownView = (ImageView) v.findViewById(R.id.backup_upordown);
		backupViewBg = (BackupViewBg) v.findViewById(R.id.backup_bg);
		totalSize = (TextView) v.findViewById(R.id.backup_text_totalsize);
		freeSize = (TextView) v.findViewById(R.id.backup_text_freesize);
		backupTitle = (TextView) v.findViewById(R.id.backup_detail_text);
		backupButton = (Button) v.findViewById(R.id.backup_button);
		backupButton.setOnClickListener(this);

		backupInfo = (ImageView) v.findViewById(R.id.backup_detail_info);
		backupInfo.setOnClickListener(this);
		backupDetail = (RelativeLayout) v.findViewById(R.id.backup_detail);
		backupLegend = (LinearLayout) v.findViewById(R.id.backup_detail_legend);
		backupText = (LinearLayout) v.findViewById(R.id.backup_text);

		LogUtil.d(TAG, "initTableBottomView backupViewBgheight : " + backupViewBgheight);
		uporDownView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LogUtil.d("glg", "isVisibleBackupView : " + isVisibleBackupView);
				// Reads the live height before moving, because the collapse distances scale with
				// it; the activity then remembers the choice so a rebuilt fragment restores it.
				backupViewBgheight = backupViewBg.getHeight();
				if (isVisibleBackupView) {
					setInVisibleBackupView();
				} else {
					setVisibleBackupView();
				}
				if (mMainActivity != null) {
					mMainActivity.hasBackupViewClick = true;
					mMainActivity.isBackupViewVisible = isVisibleBackupView;
				}
			}
		});
		// A drag of 60 px down collapses an open panel and 60 px up expands a closed one.
		// Returning true consumes the event, which in Android also keeps the click listener from
		// firing. On release that happens only after a move of more than 5 px, so a still tap
		// still reaches the click listener.
		uporDownView.setOnTouchListener(new View.OnTouchListener() {
			private float mStartY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float y = event.getY();
					float touchHeight = y - mStartY;
					LogUtil.d("gang", "touchHeight : " + touchHeight);
					boolean isTouchBackupView = false;

					backupViewBgheight = backupViewBg.getHeight();
					if (isVisibleBackupView && touchHeight >= 60) {
						setInVisibleBackupView();
						isTouchBackupView = true;
					} else if (!isVisibleBackupView && touchHeight <= -60) {
						setVisibleBackupView();
						isTouchBackupView = true;

					}

					if (mMainActivity != null) {
						// The |= keeps an earlier toggle remembered even when this move did not
						// cross the threshold.
						mMainActivity.hasBackupViewClick |= isTouchBackupView;
						mMainActivity.isBackupViewVisible = isVisibleBackupView;
					}

					handled = true;
					break;
				case MotionEvent.ACTION_UP:
					float touch_y = event.getY();
					float touchUPHeight = touch_y - mStartY;

					if (touchUPHeight > 5 || touchUPHeight < -5) {
						handled = true;
					}

					break;
				default:
					break;
				}

				return handled;
			}
		});

	}

	/**
	 * Instant show or hide that moves views only when the panel is in the other state.
	 */
	private void showBackupView(boolean show) {
		if (show) {
			if (!isVisibleBackupView) {
				setVisibleBackupView(0);
			}
		} else {
			if (isVisibleBackupView) {
				setInVisibleBackupView(0);

			}
		}
	}

	private void setVisibleBackupView() {
		setVisibleBackupView(100);

	}

	private void setInVisibleBackupView() {
		setInVisibleBackupView(100);
	}

	/**
	 * Distances scale with the panel height against a base of 228. For a height of 228 the panel
	 * moves down 219 px (9 px stay in place), the recent area moves down 164, the top tile row
	 * moves by 63 - 83 = -20 (up), and the tile table moves down 83. A height of 456 doubles each
	 * value.
	 */
	private void setInVisibleBackupView(long duration) {
		startTranslationYAnimation(backupView, backupViewBgheight - 9, duration);
		startTranslationYAnimation(recentAreaView, (backupViewBgheight / 228f) * 164, duration);
		startTranslationYAnimation(mTableTopView, (backupViewBgheight / 228f) * 63 - (backupViewBgheight / 228f) * 83, duration);
		startTranslationYAnimation(mTableView, backupViewBgheight / 228f * 83, duration);
		isVisibleBackupView = false;
		uporDownView.setImageResource(R.drawable.ic_retract);
	}

	/**
	 * Expanding returns the panel, recent area and table to 0 but sets the top row to +20/228 of
	 * the height, the opposite of its collapsed offset: 20 px down for a height of 228.
	 */
	private void setVisibleBackupView(long duration) {
		startTranslationYAnimation(backupView, 0, duration);
		startTranslationYAnimation(recentAreaView, 0, duration);
		startTranslationYAnimation(mTableTopView, (backupViewBgheight / 228f) * 83 - (backupViewBgheight / 228f) * 63, duration);
		startTranslationYAnimation(mTableView, 0, duration);

		isVisibleBackupView = true;
		uporDownView.setImageResource(R.drawable.ic_develop);
	}

	/**
	 * A single-value ObjectAnimator animates from the view's current translationY to y, so a call
	 * with the target it already holds leaves the view in place.
	 */
	private void startTranslationYAnimation(View v, float y, long time) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationY", y);
		objectAnimator.setDuration(time);
		objectAnimator.start();
	}

	/**
	 * Slides one device item in from 200 px right while it fades in. When the slide ends, it
	 * applies any cached unread count and asks the server for the client's shared files since its
	 * stored start time. The reply's count is cached under the item's tag (the client id) and
	 * drives the badge and its animation. A count of 0 or less moves the client's start time
	 * forward in the database.
	 */
	private void startRecentUpLoadItemTabAnimation(final RecentItemView itemView, final ClientInfo info, long time, final int position, final int size) {
		if (position == 1) {
			isOnceItemDoAnimation = true;
		}

		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(itemView, "translationX", 200, 0);
		translationAnimator.setDuration(time);
		translationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The last visible item sits at position min(size, 4) - 1: with 2 clients that is
				// 1, with 10 it is 3. Its end switches later rebuilds to the non-animated path.
				if (position == Math.min(size, RecentAreaUIManager.MAX_ITEM_VIEW_SIZE) - 1) {
					isOnceItemDoAnimation = false;
					isUpdateUploadClientData = true;
				}
				if (mRecentUploadMap.containsKey(info.id)) {
					itemView.setUnreadCount(mRecentUploadMap.get(info.id));
					itemView.isDoAnimation(mRecentUploadMap.get(info.id) > 0);
				}

				// 0 is sent as the start time when there is no database access object.
				long startTime = 0;
				if (mRecentUpLoadFileDao != null) {
					startTime = mRecentUpLoadFileDao.queryClientStartTime(info.id);
				}

				GetRecentShareFileListRequest mGetRecentShareFileListRequest = new GetRecentShareFileListRequest(new GetRecentShareFileListRequest.GetRecentShareFileListRequestListener() {

					@Override
					public void onRequestError(RequestBase request) {
						LogUtil.d(TAG, "GetNativeFileTypeDataRequest error");
					}

					@Override
					public void onServerShareFileGeted(GetRecentShareFileListRequest request) {
						// A non-zero repResult only logs; the badge keeps whatever count it had.
						if (request.repResult == 0) {
							if (request.itemView != null && mRecentUpLoadFileDao != null) {
								List<RecentUpLoadInfo> repRecentUpLoadInfoList = request.repRecentUpLoadInfoList;
								int unReadCount = mRecentUpLoadFileDao.getAllBackupFileUnReadCount(repRecentUpLoadInfoList);
								if (request.itemView instanceof RecentItemView) {
									String id = (String) ((RecentItemView) request.itemView).getTag();
									mRecentUploadMap.put(id, unReadCount);
									((RecentItemView) request.itemView).isDoAnimation(unReadCount > 0);
									((RecentItemView) request.itemView).setUnreadCount(unReadCount);
									if (unReadCount <= 0) {
										if (request.mRecentUpLoadFileDao != null) {
											request.mRecentUpLoadFileDao.updateUpLoadClientStartTime(request.reqClientId);
										}
									}
								}
							}
						} else {
							LogUtil.d(TAG, "GetNativeFileTypeDataRequest fail");

						}
					}

				});
				// The access object, client id and item view ride on the request so the reply
				// handler reads them back from it.
				mGetRecentShareFileListRequest.mRecentUpLoadFileDao = mRecentUpLoadFileDao;
				mGetRecentShareFileListRequest.reqTime = startTime;
				mGetRecentShareFileListRequest.reqClientId = info.id;
				mGetRecentShareFileListRequest.itemView = itemView;
				sendRequest(mGetRecentShareFileListRequest);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		translationAnimator.start();

		// Runs alongside the slide with the same duration, so the item fades in as it arrives.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 0, 1);
		alphaAnimator.setDuration(time);
		alphaAnimator.start();
	}

	/**
	 * Slides the tab header in from 100 px left while it fades in over one second;
	 * onActivityCreated calls it only while the animation flag is on.
	 */
	private void startRecentTabAnimation() {
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mRecentTabView, "translationX", -100, 0);
		translationAnimator.setDuration(1000);
		translationAnimator.start();

		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mRecentTabView, "alpha", 0, 1);
		alphaAnimator.setDuration(1000);
		alphaAnimator.start();
	}

	/**
	 * Finds the six tiles and their count, name and icon views; all six tiles send clicks to
	 * onClick here.
	 */
	private void initTableView(View v) {
		mTableView = v.findViewById(R.id.table_layout);
		mTableTopView = v.findViewById(R.id.top_table_layout);
		mTableBottomView = v.findViewById(R.id.bottom_table_layout);
		v.findViewById(R.id.home_picture).setOnClickListener(this);
		v.findViewById(R.id.home_music).setOnClickListener(this);
		v.findViewById(R.id.home_video).setOnClickListener(this);
		v.findViewById(R.id.home_document).setOnClickListener(this);
		v.findViewById(R.id.home_backup).setOnClickListener(this);
		v.findViewById(R.id.home_all_file).setOnClickListener(this);
		mPictureCount = (TextView) v.findViewById(R.id.home_picture_count);
		mMusicCount = (TextView) v.findViewById(R.id.home_music_count);
		mVideoCount = (TextView) v.findViewById(R.id.home_video_count);
		mDocumentCount = (TextView) v.findViewById(R.id.home_document_count);
		mBackupCount = (TextView) v.findViewById(R.id.home_backup_count);
		mAllFileCount = (TextView) v.findViewById(R.id.home_all_file_count);
		mPictureText = (TextView) v.findViewById(R.id.home_picture_name);
		mMusicText = (TextView) v.findViewById(R.id.home_music_name);
		mVideoText = (TextView) v.findViewById(R.id.home_video_name);
		mDocumentText = (TextView) v.findViewById(R.id.home_document_name);
		mBackupText = (TextView) v.findViewById(R.id.home_backup_name);
		mAllFileText = (TextView) v.findViewById(R.id.home_all_file_name);
		mPictureiv = (ImageView) v.findViewById(R.id.home_picture_img);
		mMusiciv = (ImageView) v.findViewById(R.id.home_music_img);
		mVideoiv = (ImageView) v.findViewById(R.id.home_video_img);
		mDociv = (ImageView) v.findViewById(R.id.home_document_img);
		mBackiv = (ImageView) v.findViewById(R.id.home_backup_img);
		mAllFileiv = (ImageView) v.findViewById(R.id.home_all_file_img);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "HomeFragment onActivityCreated ");
		if (LiveStorageApplication.getInstance().isShowAnimation()) {
			startRecentTabAnimation();
		}
	}

	/**
	 * Registers the login receiver (removed in onPause) and rebuilds the backup panel from the
	 * manager's current mode. It then sets the title and, with the animation flag on, starts the
	 * three-second timer that ends the intro.
	 */
	@Override
	public void onResume() {
		LogUtil.d(TAG, "onResume backupViewBgheight : "+backupViewBgheight);
		registerLoginReceiver();
		initBackupView();
		LogUtil.d(TAG, "HomeFragment onResume ");
		if (mMainActivity != null) {
			mServerInfo = mMainActivity.mServerInfo;

			// The title shows its notify marker when either the transfer or the download notice is
			// pending on the activity.
			boolean hasTransferNotify = mMainActivity.hasTransferNotify;
			boolean hasMyDownLoadNotify = mMainActivity.hasMyDownLoadNotify;
			if (hasTransferNotify || hasMyDownLoadNotify) {
				setHomeTitileNotify(true);
			} else {
				setHomeTitileNotify(false);
			}
		}

		if (mServerInfo != null) {
			setServerName(mServerInfo.serviceName);
		}

		super.onResume();
		// mTitleView is read after super.onResume; setViewVisibility and the intro below
		// dereference it.
		mTitleView = mTitleManager.getBaseView();
		if (LiveStorageApplication.getInstance().isShowAnimation()) {
			if (mHiderLayout != null) {
				mHiderLayout.setHider(true);
			}

			startAnimTimer();

			// Before the intro has run, the real views stay invisible so the copies can land on
			// them; onWindowFocusChanged starts the run.
			if(isIconDoAnimation){
				setViewVisibility(true);
			}else{
				setViewVisibility(false);
			}
			
		} else {
			// Without the intro the views show at once, and the activity shows its first-run cling
			// directly instead of waiting for the timer.
			if (mMainActivity != null) {
				mMainActivity.showFirstRunHomeCling();
			}
			
			setViewVisibility(true);
			
		}

	}

	/**
	 * Schedules the intro. The title bar drops at once, name copies start at 100 ms, icon copies
	 * at 500 ms and the tile title at 600 ms. Each icon or text message runs one step and reposts
	 * the next with arg1 raised, so names follow every 100 ms and icons every 200 ms through step
	 * 5.
	 */
	private void startAnimator() {

		prepareAnimator();

		startMenuAnimator();
		mAnimatorHandler.sendEmptyMessageDelayed(MESSAGE_ANIMATOR_TEXT, 100);
		mAnimatorHandler.sendEmptyMessageDelayed(MESSAGE_ANIMATOR_TITLE, 600);
		mAnimatorHandler.sendEmptyMessageDelayed(MESSAGE_ANIMATOR_ICON, 500);

	}

	/**
	 * Stores each real view's target position as an "x,y" string in its tag, and stores the real
	 * view in its copy's tag for getXYFromView. Icon y is raised by the parent height minus the
	 * icon height: window y 400, parent 120, icon 80 gives 360. Name y is raised by the text size:
	 * y 500 and size 36 px give 464. The compound -= truncates the float back to int. One array is
	 * reused, so each position is written to its string before the next call overwrites it.
	 */
	private void prepareAnimator() {
		int[] location = new int[2];

		mPictureiv.getLocationInWindow(location);
		location[1] -= (((LinearLayout) mPictureiv.getParent()).getHeight() - mPictureiv.getHeight());
		mPictureiv.setTag(location[0] + "," + location[1]);
		mPictureAnim.setTag(mPictureiv);

		mMusiciv.getLocationInWindow(location);
		location[1] -= (((LinearLayout) mMusiciv.getParent()).getHeight() - mMusiciv.getHeight());
		mMusiciv.setTag(location[0] + "," + location[1]);
		mMusicAnim.setTag(mMusiciv);

		mVideoiv.getLocationInWindow(location);
		location[1] -= (((LinearLayout) mVideoiv.getParent()).getHeight() - mVideoiv.getHeight());
		mVideoiv.setTag(location[0] + "," + location[1]);
		mVideoAnim.setTag(mVideoiv);

		mDociv.getLocationInWindow(location);
		location[1] -= (((LinearLayout) mDociv.getParent()).getHeight() - mDociv.getHeight());
		mDociv.setTag(location[0] + "," + location[1]);
		mDocAnim.setTag(mDociv);

		mBackiv.getLocationOnScreen(location);
		location[1] -= (((LinearLayout) mBackiv.getParent()).getHeight() - mBackiv.getHeight());
		mBackiv.setTag(location[0] + "," + location[1]);
		mBackAnim.setTag(mBackiv);

		mAllFileiv.getLocationOnScreen(location);
		location[1] -= (((LinearLayout) mAllFileiv.getParent()).getHeight() - mAllFileiv.getHeight());
		mAllFileiv.setTag(location[0] + "," + location[1]);
		mAllFileAnim.setTag(mAllFileiv);

		mPictureText.getLocationOnScreen(location);
		location[1] -= mPictureText.getTextSize();
		mPictureText.setTag(location[0] + "," + location[1]);
		mPictureTextAnim.setText(mPictureText.getText().toString());
		mPictureTextAnim.setTag(mPictureText);

		mMusicText.getLocationOnScreen(location);
		location[1] -= mMusicText.getTextSize();
		mMusicText.setTag(location[0] + "," + location[1]);
		mMusicTextAnim.setText(mMusicText.getText().toString());
		mMusicTextAnim.setTag(mMusicText);

		mVideoText.getLocationOnScreen(location);
		location[1] -= mVideoText.getTextSize();
		mVideoText.setTag(location[0] + "," + location[1]);
		mVideoTextAnim.setText(mVideoText.getText().toString());
		mVideoTextAnim.setTag(mVideoText);

		mDocumentText.getLocationOnScreen(location);
		location[1] -= mDocumentText.getTextSize();
		mDocumentText.setTag(location[0] + "," + location[1]);
		mDocumentTextAnim.setText(mDocumentText.getText().toString());
		mDocumentTextAnim.setTag(mDocumentText);

		mBackupText.getLocationOnScreen(location);
		location[1] -= mBackupText.getTextSize();
		mBackupText.setTag(location[0] + "," + location[1]);
		mBackupTextAnim.setText(mBackupText.getText().toString());
		mBackupTextAnim.setTag(mBackupText);

		mAllFileText.getLocationOnScreen(location);
		location[1] -= mAllFileText.getTextSize();
		mAllFileText.setTag(location[0] + "," + location[1]);
		mAllFileTextAnim.setText(mAllFileText.getText().toString());
		mAllFileTextAnim.setTag(mAllFileText);

	}

	/**
	 * Stops speed ticks and the login receiver; onResume restarts both, which keeps register and
	 * unregister paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopBackupTimer();
		unRegisterLoginReceiver();
	}

	/**
	 * Shows the server name once server info has been read from the activity, else an empty title.
	 */
	@Override
	void initTitle() {
		if (mServerInfo != null) {
			mTitleManager.showHomeTitle(mServerInfo.serviceName);
		} else {
			mTitleManager.showHomeTitle("");
		}
	}

	/**
	 * Tile clicks ask the activity to check the matching tab id; the info icon swaps between the
	 * capacity caption and the legend.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backup_detail_info:
			if (backupTitle.getVisibility() == View.VISIBLE) {
				backupTitle.setVisibility(View.GONE);
				backupLegend.setVisibility(View.VISIBLE);
			} else {
				backupTitle.setText(R.string.homepage_backup_storecapacity);
				backupTitle.setVisibility(View.VISIBLE);
				backupLegend.setVisibility(View.GONE);
			}
			break;
		case R.id.backup_button:
			doBackupButtonClick();
			break;
		case R.id.home_picture:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.photo);
			}
			break;
		case R.id.home_music:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.music);
			}
			break;
		case R.id.home_video:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.video);
			}
			break;
		case R.id.home_document:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.document);
			}
			break;
		case R.id.home_backup:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.backup);
			}
			break;
		case R.id.home_all_file:
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.all_files);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Restarts the one-second tick that posts code 16 to the handler; cancelling first means only
	 * one tick timer runs. A cancelled java.util.Timer cannot schedule again, so a new one is made
	 * each time.
	 */
	private void startBackupTimer() {
		stopBackupTimer();
		currentSize = 0; // the first tick seeds the speed baseline again
		backupTimer = new Timer();
		backupTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(16);
			}
		}, 0, 1000);
	}

	private void stopAnimTimer() {
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
	}

	/**
	 * Fires once after 3000 ms and posts MESSAGE_HIDDEN_HOME_FRAGMENT, which ends the intro; a
	 * restart cancels any pending one first.
	 */
	private void startAnimTimer() {
		stopAnimTimer();
		animTimer = new Timer();
		animTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MESSAGE_HIDDEN_HOME_FRAGMENT);
			}
		}, 3000);
	}

	private void stopBackupTimer() {
		if (backupTimer != null) {
			backupTimer.cancel();
			backupTimer = null;
		}
	}

	private void showBackupViewAnimation() {

		Animation backupDetailAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.backup_view_detail);
		backupInfo.startAnimation(backupDetailAnimation);
		backupLegend.startAnimation(backupDetailAnimation);

		Animation backupTextAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.backup_view_text);
		backupText.startAnimation(backupTextAnimation);

	}

	/**
	 * Disables the button first to block repeat taps and re-enables it on paths that finish at
	 * once. With no running task it opens the backup screen. With one, a missing manager shows the
	 * network error and mode 0 opens the backup screen. Mode 3 calls resumeAllLoad and leaves the
	 * button disabled until a state message enables it. Any other mode asks through a dialog.
	 */
	private void doBackupButtonClick() {
		backupButton.setEnabled(false);
		if (!isBackuoTasking) {
			Intent intent = new Intent(mMainActivity, BackupActivity.class);
			intent.putExtra("start", 3);
			mMainActivity.startActivity(intent);
			backupButton.setEnabled(true);
		} else {
			BackupManager backupManager = LoadService.getBackupManager(mMainActivity.getApplicationContext());
			if (backupManager == null) {
				Toast.makeText(mMainActivity, R.string.common_error_network_interrupt, Toast.LENGTH_LONG).show();
				backupButton.setEnabled(true);
			} else {
				int mode = backupManager.getBackupMode();
				if (mode == 0) {
					Intent intent = new Intent(mMainActivity, BackupActivity.class);
					intent.putExtra("start", 3);
					mMainActivity.startActivity(intent);
					backupButton.setEnabled(true);
				} else if (mode == 3) {
					backupManager.resumeAllLoad();
				} else {
					mBackupTaskCancelDialog = createBackupTaskCancelDialog();
					mBackupTaskCancelDialog.show();
				}
			}
		}
	}

	/**
	 * No re-enables the backup button. Yes calls removeAllLoading and Pause calls stopAllLoading;
	 * both leave the button disabled until a state message enables it.
	 */
	private LiveStorageAlertDialog createBackupTaskCancelDialog() {
		return new LiveStorageAlertDialog.Builder(mMainActivity).setTitle(R.string.dialog_cancelbackup_title).setMessage(R.string.dialog_cancelbackup_message)
				.setNegativeButton(R.string.common_button_no, new DialogInterface.OnClickListener() {

					@Override
					// no
					public void onClick(DialogInterface dialog, int which) {
						backupButton.setEnabled(true);
					}
				}).setPositiveButton(R.string.common_button_yes, new DialogInterface.OnClickListener() {

					@Override
					// yes
					public void onClick(DialogInterface dialog, int which) {
						BackupManager backupManager = LoadService.getBackupManager(mMainActivity.getApplicationContext());
						if (backupManager != null) {
							backupManager.removeAllLoading();
						}
					}
				}).setNeutralButton(R.string.common_button_pause, new DialogInterface.OnClickListener() {

					@Override
					// pause
					public void onClick(DialogInterface dialog, int which) {
						BackupManager backupManager = LoadService.getBackupManager(mMainActivity.getApplicationContext());
						if (backupManager != null) {
							backupManager.stopAllLoading();
						}
					}
				}).create();

	}

	/**
	 * Rebuilds the panel from the manager. No manager, mode 0, or mode 4 while removing shows the
	 * storage view. Any other mode starts speed ticks and shows progress, labelling the button
	 * continue for mode 3 and cancel otherwise. The button is disabled in modes 1 and 4. The
	 * callback is attached first, so later state changes reach the handler.
	 */
	private void initBackupView() {
		BackupManager backupManager = LoadService.getBackupManager(mMainActivity.getApplicationContext());
		if (backupManager == null) {
			setBackupNoTaskView();
		} else {
			backupManager.setCallBack(stateCallBack);
			int mode = backupManager.getBackupMode();
			LogUtil.d("BackupManager", "HomeFragment.initBackupView()...STATE = " + mode);
			if (mode == 1 || mode == 4) {
				backupButton.setEnabled(false);
			} else {
				backupButton.setEnabled(true);
			}
			if (mode == 0) {
				setBackupNoTaskView();
			} else if (mode == 4 && backupManager.isRemoveing()) {
				setBackupNoTaskView();
			} else {
				startBackupTimer();
				if (backupManager.getBackupMode() == 3) {
					backupButton.setText(R.string.common_button_continue);
				} else {
					backupButton.setText(R.string.common_button_cancel);
				}
				long currentSize = backupManager.getCurrentSize();
				long totalSize = backupManager.getTotalSize();
				updateBackupTaskView(mode, totalSize, currentSize);
			}
		}
	}

	/**
	 * Shows the storage view at once from sizes already cached on the activity. Meanwhile a worker
	 * recomputes per-type sizes, stores them on the activity and posts code 6, which calls
	 * setSizes(true) to redraw and run the low-space check.
	 */
	private void setBackupNoTaskView() {
		isBackuoTasking = false;
		backupInfo.setVisibility(View.VISIBLE);
		backupTitle.setVisibility(View.GONE);
		backupLegend.setVisibility(View.VISIBLE);
		backupButton.setText(R.string.homepage_backup_button_backup);
		backupButton.setEnabled(true);

		new Thread(new Runnable() {

			@Override
			public void run() {
				long currentTimeMillis = System.currentTimeMillis();
				long[] fielTypeSize = FileLoader.instance(LiveStorageApplication.getInstance()).getFielTypeSize();
				if (mMainActivity != null) {
					mMainActivity.setFileSize(fielTypeSize);
					long endTimeMillis = System.currentTimeMillis();
					long time = endTimeMillis - currentTimeMillis;
					LogUtil.d("TAG", "time is " + time);

					handler.sendEmptyMessage(6);
				}

			}
		}).start();
		setSizes(false);
	}

	/**
	 * Draws the storage ring and texts from the activity's size array; the texts treat index 0 as
	 * the total and index 1 as the free size. With isDeal, the low-space check runs once per
	 * activity, because isSearchSDcardSize is set before the test. With auto backup off and
	 * free/total at most 0.2, a collapsed panel opens. Example: total 32 GB and free 6 GB give
	 * 0.1875, so it opens; free 8 GB gives 0.25, so it does not.
	 */
	private void setSizes(boolean isDeal) {
		if (mMainActivity != null) {
			long[] fileSize = mMainActivity.getFileSize();
			backupViewBg.setMemorySize(fileSize);
			if (isDeal && mMainActivity != null && !mMainActivity.isSearchSDcardSize) {
				boolean autoBackup = BackupSettingDao.getInstance().isAutoBackup();
				mMainActivity.isSearchSDcardSize = true;
				if (!autoBackup && fileSize[0] > 0) {
					LogUtil.d(TAG, "1 sizes[1] = " + fileSize[1]);
					LogUtil.d(TAG, "2 sizes[0] = " + fileSize[0]);
					LogUtil.d(TAG, "sizes[1] / sizes[0] = " + (fileSize[1] * 1.0) / fileSize[0]);
					if (((fileSize[1] * 1.0) / fileSize[0]) <= 0.2) {
						if (!isVisibleBackupView) {
							setVisibleBackupView();
							mMainActivity.isSDcardfreeSizeMin = true;
						}
					}
				}

			}
			// A total of 0 or less clears both texts instead of formatting them.
			if (fileSize[0] > 0) {
				String freeSizeText = Formatter.formatShortFileSize(mMainActivity, fileSize[1]);
				LogUtil.d(TAG, "freeSizeText = " + freeSizeText);
				// Spaces are stripped from the formatted number, and AbsoluteSizeSpan gives only
				// the part after it the backup_textsize dimension: for "6.0GB" the span starts at
				// index 5 and covers the space and the label.
				freeSizeText = freeSizeText.replaceAll(" ", "");
				SpannableString span = new SpannableString(freeSizeText + " " + mResources.getString(R.string.homepage_backup_available));
				LogUtil.d("TAG", "span.length() is " + span.length());
				int dimensionPixelSize = mMainActivity.getResources().getDimensionPixelSize(R.dimen.backup_textsize);
				span.setSpan(new AbsoluteSizeSpan(dimensionPixelSize), freeSizeText.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				freeSize.setText(span);

				String totleSizeString = Formatter.formatShortFileSize(mMainActivity, fileSize[0]).replaceAll(" ", "");

				String totalSizeText = mResources.getString(R.string.homepage_backup_total_surplus) + totleSizeString;
				totalSize.setText(totalSizeText);
			} else {
				freeSize.setText("");
				totalSize.setText("");
			}
			// The detail and size animations each clear their one-shot flag on the application
			// before starting, so each plays once until the flag is set again. When the size
			// animation does not play, the ring is drawn without it through show().
			if (LiveStorageApplication.getInstance().isShowAnimation()
					&& LiveStorageApplication.getInstance().isShowBackupDetailAnim()) {
				LiveStorageApplication.getInstance().setShowBackupDetailAnim(false);
				Animation backupDetailAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.backup_view_detail);
				backupInfo.startAnimation(backupDetailAnimation);
				backupLegend.startAnimation(backupDetailAnimation);
			}

			if (LiveStorageApplication.getInstance().isShowAnimation()
					&& fileSize[0] > 0 && LiveStorageApplication.getInstance().isShowBackupSizeAnim()) {
				LiveStorageApplication.getInstance().setShowBackupSizeAnim(false);
				Animation backupTextAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.backup_view_text);
				backupText.startAnimation(backupTextAnimation);
				backupViewBg.showAnimation();
			} else {
				backupViewBg.show();
			}

		}
	}

	/**
	 * Switches the panel to progress mode and clamps currentSize to totalSize, so the ring and
	 * percent stay at or below the total. Percent is 100 * current / total in long arithmetic,
	 * truncated: 50 of 200 gives "25%". A total of 0 shows "0%" instead of dividing. The span
	 * sizes only the last character, the percent sign.
	 */
	private void updateBackupTaskView(int mode, long totalSize, long currentSize) {
		isBackuoTasking = true;
		backupInfo.setVisibility(View.INVISIBLE);
		backupLegend.setVisibility(View.GONE);
		backupTitle.setText(R.string.homepage_backup_backuping);
		backupTitle.setVisibility(View.VISIBLE);

		if (currentSize > totalSize) {
			currentSize = totalSize;
		}
		backupViewBg.loading(totalSize, currentSize);

		String percent;
		if (totalSize != 0) {
			percent = (int) (100 * currentSize / totalSize) + "%";
		} else {
			percent = "0%";
		}
		int dimensionPixelSize = mMainActivity.getResources().getDimensionPixelSize(R.dimen.backup_textsize);
		SpannableString span = new SpannableString(percent);
		span.setSpan(new AbsoluteSizeSpan(dimensionPixelSize), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		freeSize.setText(span);
	}

	/**
	 * currentSize receives the per-tick byte difference from code 16, so the first part reads as
	 * bytes per second (for example 1.5MB/S), followed by the formatted total.
	 */
	private void uploadBackupSpeed(long currentSize, long totalSize) {
		String speedText = Formatter.formatFileSize(mMainActivity, currentSize).replaceAll(" ", "");
		String totalSizeText = Formatter.formatFileSize(mMainActivity, totalSize).replaceAll(" ", "");
		String tsText = speedText + "/S"+" | "+mResources.getString(R.string.homepage_backup_backuping_total) + totalSizeText;
		this.totalSize.setText(tsText);
	}

	/**
	 * Asks the server whether a recent file still exists; onSpecifiedFileDetailedGeted then either
	 * opens it or drops it from the visit list. A null info sends nothing.
	 */
	private void sendSpecifiedFileDetailedRequest(RecentFileInfo mRecentFileInfo) {
		if (mRecentFileInfo != null) {
			GetSpecifiedFileDetailedRequest mGetSpecifiedFileDetailedRequest = new GetSpecifiedFileDetailedRequest(this);
			mGetSpecifiedFileDetailedRequest.mRecentFileInfo = mRecentFileInfo;
			mGetSpecifiedFileDetailedRequest.reqTargetPath = mRecentFileInfo.filePath;
			sendRequest(mGetSpecifiedFileDetailedRequest);
		}
	}

	/**
	 * Removes the server listener, drops pending recent-area replies and messages, and stops the
	 * intro timer before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		LiveStorageServer server = getServer();
		if (server != null) {
			server.removeServerNotifyListener(this);
		}
		if(recentAreaUIManager != null){
			recentAreaUIManager.releaseRes();
		}
		// the start animation's timer would otherwise reach this ended fragment's handler
		stopAnimTimer();
		super.onDestroy();
		LogUtil.d(TAG, "HomeFragment ondestory");
	}

	/**
	 * A null name shows an empty title; nothing happens before the title manager exists.
	 */
	public void setServerName(String serverName) {
		if (mTitleManager != null) {
			if (serverName != null) {
				mTitleManager.showHomeTitle(serverName);
			} else {
				mTitleManager.showHomeTitle("");
			}
		}
	}

	public void setHomeTitileNotify(boolean isShowNotify) {
		if (mTitleManager != null) {
			mTitleManager.showMenuNotifyView(isShowNotify);
		}
	}

	/**
	 * Reloads whichever recent tab is selected, even when unchanged, by forcing onSelecteTab.
	 */
	public void changeRecentData() {
		if (recentAreaUIManager != null) {
			recentAreaUIManager.selectTabChangeServer();
		}
	}

	/**
	 * Needs exactly six counts in tile order: picture, music, video, document, backup, all files.
	 * Null or any other length leaves the counts as they are. Example: {12, 3, 0, 7, 2, 40} shows
	 * "(12)" on pictures and "(40)" on all files.
	 */
	public void setFileClassifyCount(int[] repcountList) {
		if (repcountList != null && repcountList.length == 6) {
			for (int i = 0; i < repcountList.length; i++) {
				LogUtil.d(TAG, "repcountList " + i + ":" + repcountList[i]);
			}
			mPictureCount.setText("(" + repcountList[0] + ")");
			mMusicCount.setText("(" + repcountList[1] + ")");
			mVideoCount.setText("(" + repcountList[2] + ")");
			mDocumentCount.setText("(" + repcountList[3] + ")");
			mBackupCount.setText("(" + repcountList[4] + ")");
			mAllFileCount.setText("(" + repcountList[5] + ")");
		}
	}

	/**
	 * Only logs after the base handling; the panel is not refreshed here.
	 */
	@Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
		super.onClientBackupInfoChange(request);
		LogUtil.d("Notify", "HomeFragment -- clientBackupInfoChange " + this);

	}

	/**
	 * Handles the two login-service actions by their integer SERVICE_MESSAGE extra; a missing
	 * extra or a negative value is ignored. CONNECT with 38 resets the panel to the storage view,
	 * and LOGIN with 33 reattaches the state callback.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle data = intent.getExtras();
			if (data != null && data.containsKey("SERVICE_MESSAGE")) {
				int value = data.getInt("SERVICE_MESSAGE");
				if (value >= 0) {
					LogUtil.d("TAG", "action = " + action + "--> value = " + value);
					if ("com.lenovo.livestorage.LoginService.CONNECT".equals(action) && value == 38) {
						setBackupNoTaskView();
					} else if ("com.lenovo.livestorage.LoginService.LOGIN".equals(action) && value == 33) {
						// reattach the backup state callback after login
						BackupManager backupManager = LoadService.getBackupManager(mMainActivity);
						if (backupManager != null) {
							backupManager.setCallBack(stateCallBack);
						}
					}
				}
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause; unregistering a receiver that is not
	 * registered throws, so the two calls must stay paired.
	 */
	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.livestorage.LoginService.CONNECT");
		filter.addAction("com.lenovo.livestorage.LoginService.LOGIN");
		mMainActivity.registerReceiver(loginReceiver, filter);
	}

	private void unRegisterLoginReceiver() {
		mMainActivity.unregisterReceiver(loginReceiver);
	}

	/**
	 * Runs the recent area: a visited-files tab filled from the local database and a device tab
	 * filled from a server device list. Each tab holds at most four equal-width items, and each
	 * data load posts a message to mHandler, which rebuilds the shown row.
	 */
	private class RecentAreaUIManager implements View.OnClickListener, GetRecentBackupDeviceListRequest.GetRecentBackupDeviceListRequestListener {
				
		private static final int LOAD_RECENT_VISIT_DATA_OK = 0;
		private static final int LOAD_RECENT_UPLOAD_DATA_OK = 1;
		protected static final int MAX_ITEM_VIEW_SIZE = 4;

		private Context mContext;
		private Button mRecentVisit;
		private Button mRecentUpload;
		private ImageView mRecentMore;
		private LinearLayout mRecentVisitArea;
		private LinearLayout mRecentUploadArea;
		private LayoutInflater mInflater;
		private List<RecentFileInfo> fileInfos;
		private List<ClientInfo> clientInfos;

		private TextView mRecentEmptyView;
		/**
		 * Kept so switching to the visit tab, or releasing, can remove its pending response
		 * listener.
		 */
		private GetRecentBackupDeviceListRequest mBackupDeviceListRequest;
		private int tab_type;
		/**
		 * Number of cleared clients whose share-file replies are awaited; the device row is
		 * rebuilt once count reaches it.
		 */
		private int queryClientClearedCount;
		/**
		 * Replies, successes and errors alike, received for the cleared-client requests of the
		 * current device list.
		 */
		private int count;
		/**
		 * Worker that reads visited files; a new one starts only when none exists or the last has
		 * terminated.
		 */
		private Thread mThreadGetFiles;

		/**
		 * Field initializers run before the constructor body, so params already exists when its
		 * weight is set; width 0 with weight 1 gives each item an equal share of the row.
		 */
		public RecentAreaUIManager(View v) {
			params.weight = 1;
			initView(v);
		}

		public void initView(View v) {
			mContext = v.getContext();
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRecentTabView = (RelativeLayout) v.findViewById(R.id.recent_tab_area);
			mRecentVisitArea = (LinearLayout) v.findViewById(R.id.recent_visit_area);
			mRecentUploadArea = (LinearLayout) v.findViewById(R.id.recent_upload_device_area);
			mRecentVisit = (Button) v.findViewById(R.id.recent_visit);
			mRecentUpload = (Button) v.findViewById(R.id.recent_upload);
			mRecentMore = (ImageView) v.findViewById(R.id.recent_more);
			mRecentEmptyView = (TextView) v.findViewById(R.id.recent_empty_view);

			mRecentVisit.setOnClickListener(this);
			mRecentUpload.setOnClickListener(this);
			mRecentMore.setOnClickListener(this);

			fileInfos = new ArrayList<RecentFileInfo>();
			clientInfos = new ArrayList<ClientInfo>();
			// The activity remembers the last tab: true selects visited files, false the device
			// list; without an activity the device list is used.
			if (mMainActivity != null) {
				onSelecteTab(mMainActivity.isChangeHomeRecentTab ? R.id.recent_visit : R.id.recent_upload, false);
				LogUtil.d("gang", mMainActivity.isChangeHomeRecentTab ? "recent_visit" : "recent_upload");
			} else {
				onSelecteTab(R.id.recent_upload, false);
			}

		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.recent_visit:
				onSelecteTab(viewId, false);
				break;
			case R.id.recent_upload:
				onSelecteTab(viewId, false);
				break;
			case R.id.recent_more:
				goRecentFragment();
				break;
			}
		}

		private void goRecentFragment() {
			if (mMainActivity != null) {
				mMainActivity.setChecked(R.id.recent);
			}
		}

		private void selectTabChangeServer() {
			onSelecteTab(tab_type, true);
		}

		/**
		 * Acts only when the tab changes or a reload is forced; the field starts at 0, so the
		 * first call with a resource id goes through. It records the tab on the activity and swaps
		 * selection, visibility and text sizes. The device tab then sends the device list request
		 * through the activity. The visit tab removes any pending device-list listener before
		 * reading visited files.
		 */
		private void onSelecteTab(int tab_type, boolean isChangServer) {
			LogUtil.d(TAG, "onSelecteTab " + (this.tab_type == tab_type) + " " + isChangServer);
			if (this.tab_type != tab_type || isChangServer) {
				if (mMainActivity != null) {
					if (tab_type == R.id.recent_visit) {
						mMainActivity.isChangeHomeRecentTab = true;
						LogUtil.d("gang", mMainActivity.isChangeHomeRecentTab ? "recent_visit" : "recent_upload1");
					} else if (tab_type == R.id.recent_upload) {
						mMainActivity.isChangeHomeRecentTab = false;
						LogUtil.d("gang", mMainActivity.isChangeHomeRecentTab ? "recent_visit" : "recent_upload1");
					}
				}
				this.tab_type = tab_type;
				mRecentEmptyView.setVisibility(View.GONE);
				boolean isRecentUpdate = tab_type == R.id.recent_upload;
				mRecentUpload.setSelected(isRecentUpdate);
				mRecentVisit.setSelected(!isRecentUpdate);
				LogUtil.d("gang", isRecentUpdate ? "mRecentUploadArea visible" : "mRecentVisitArea ");
				if (isRecentUpdate) {
					mRecentVisitArea.setVisibility(View.GONE);
					mRecentUploadArea.setVisibility(View.VISIBLE);
					mRecentVisit.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeFragment.this.mResources.getDimension(R.dimen.recent_normal_text_size));
					mRecentUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeFragment.this.mResources.getDimension(R.dimen.recent_selected_text_size));
					
				} else {
					mRecentVisitArea.setVisibility(View.VISIBLE);
					mRecentUploadArea.setVisibility(View.GONE);
					mRecentVisit.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeFragment.this.mResources.getDimension(R.dimen.recent_selected_text_size));
					mRecentUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomeFragment.this.mResources.getDimension(R.dimen.recent_normal_text_size));
					
				}

				if (isRecentUpdate) {
					mBackupDeviceListRequest = new GetRecentBackupDeviceListRequest(this);
					mBackupDeviceListRequest.mRecentUpLoadFileDao = mRecentUpLoadFileDao;
					mMainActivity.sendRequest(mBackupDeviceListRequest);
				} else {
					if (mBackupDeviceListRequest != null) {
						LiveStorageServer.instance().removeResponseListener(mBackupDeviceListRequest); 
					}
					prepareRecentUploadData();
				}
			}
		}

		/**
		 * Reads the visited files on a worker into fileInfos and posts LOAD_RECENT_VISIT_DATA_OK;
		 * the thread check keeps two reads from overlapping.
		 */
		private void prepareRecentUploadData() {
			if (mThreadGetFiles == null || mThreadGetFiles.getState() == Thread.State.TERMINATED) {
				mThreadGetFiles = new Thread(new Runnable() {

					@Override
					public void run() {
							fileInfos = RecentVisitFileDao.getInstance(mMainActivity.getApplicationContext()).getAllRecentFile();
							mHandler.sendEmptyMessage(LOAD_RECENT_VISIT_DATA_OK);
					}
				});
				mThreadGetFiles.start();
			}
		}

		/**
		 * Built without a looper argument, so it runs on the thread that built this manager, the
		 * one running onCreateView. Each rebuild clears the row, shows the empty text for a null
		 * or empty list, and adds items until the row holds four.
		 */
		private Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_RECENT_VISIT_DATA_OK:
					mRecentVisitArea.removeAllViews();
					mRecentEmptyView.setVisibility(View.GONE);
					if (CollectionUtils.isNullOrEmpty(fileInfos)) {
						mRecentEmptyView.setVisibility(View.VISIBLE);
						mRecentEmptyView.setText(R.string.recentpage_nodata_visit);
						
						return true;
					}
					for (final RecentFileInfo info : fileInfos) {

						// The child count caps the row at four even when the list is longer; later
						// entries are skipped.
						if (mRecentVisitArea.getChildCount() < MAX_ITEM_VIEW_SIZE) {
							final RecentItemView itemView = (RecentItemView) mInflater.inflate(R.layout.recent_home_item, mRecentVisitArea, false);
							itemView.initView(info, listener);
							mRecentVisitArea.addView(itemView, params);

						}
					}
					break;
				case LOAD_RECENT_UPLOAD_DATA_OK:
					mRecentUploadArea.removeAllViews();
					mRecentEmptyView.setVisibility(View.GONE);
					if (CollectionUtils.isNullOrEmpty(clientInfos)) {
						mRecentEmptyView.setVisibility(View.VISIBLE);
						mRecentEmptyView.setText(R.string.recentpage_nodata_share);
						
						return true;
					}
					NetUtils.getServiceUUID();
					// position starts at -1, so the first added item is 0; it counts only added
					// items, up to 3.
					int position = -1;
					int size = clientInfos.size();
					for (ClientInfo info : clientInfos) {

						if (mRecentUploadArea.getChildCount() < MAX_ITEM_VIEW_SIZE) {
							final RecentItemView itemView = (RecentItemView) mInflater.inflate(R.layout.recent_home_item, mRecentUploadArea, false);
							itemView.initView(info, listener);
							itemView.setTag(info.id);
							mRecentUploadArea.addView(itemView, params);

							position++;
							// With the animation flag on and no animated row finished yet, items
							// slide in with durations 1000, 1200, 1400 and 1600 ms for positions 0
							// to 3. Otherwise the cached unread count shows now and a fresh count
							// is requested at once.
							if (LiveStorageApplication.getInstance().isShowAnimation() && !HomeFragment.this.isUpdateUploadClientData) {
								startRecentUpLoadItemTabAnimation(itemView, info, 1000 + (200 * (position)), position, size);
							} else {
								if (mRecentUploadMap.containsKey(info.id)) {
									itemView.setUnreadCount(mRecentUploadMap.get(info.id));
								}
								
								long startTime = 0;
								if (mRecentUpLoadFileDao != null) {
									startTime = mRecentUpLoadFileDao.queryClientStartTime(info.id);
								}

								GetRecentShareFileListRequest mGetRecentShareFileListRequest = new GetRecentShareFileListRequest(new GetRecentShareFileListRequest.GetRecentShareFileListRequestListener() {

									@Override
									public void onRequestError(RequestBase request) {
										LogUtil.d(TAG, "GetNativeFileTypeDataRequest error");
									}

									@Override
									public void onServerShareFileGeted(GetRecentShareFileListRequest request) {
										if (request.repResult == 0) {
											if (request.itemView != null && mRecentUpLoadFileDao != null) {
												List<RecentUpLoadInfo> repRecentUpLoadInfoList = request.repRecentUpLoadInfoList;
												int unReadCount = mRecentUpLoadFileDao.getAllBackupFileUnReadCount(repRecentUpLoadInfoList);
												if (request.itemView instanceof RecentItemView) {
													String id = (String) ((RecentItemView) request.itemView).getTag();
													mRecentUploadMap.put(id, unReadCount);
													((RecentItemView) request.itemView).setUnreadCount(unReadCount);
													if (unReadCount <= 0) {
														if (request.mRecentUpLoadFileDao != null) {
															request.mRecentUpLoadFileDao.updateUpLoadClientStartTime(request.reqClientId);
														}
													}
												}
											}
										} else {
											LogUtil.d(TAG, "GetNativeFileTypeDataRequest fail");

										}
									}

								});
								mGetRecentShareFileListRequest.mRecentUpLoadFileDao = mRecentUpLoadFileDao;
								mGetRecentShareFileListRequest.reqTime = startTime;
								mGetRecentShareFileListRequest.reqClientId = info.id;
								mGetRecentShareFileListRequest.itemView = itemView;
								sendRequest(mGetRecentShareFileListRequest);
							}
						}
					}
					break;
				}
				return true;
			}
		});
		/**
		 * Shared layout for every recent item: width 0, with weight 1 set in the constructor.
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

		/**
		 * File items ask the server whether the file still exists before opening it; device items
		 * mark the client's backup directory read and open that client's message screen.
		 */
		protected RecentItemView.OnClickRecentItemViewListener listener = new RecentItemView.OnClickRecentItemViewListener() {

			@Override
			public void onClickItemView(RecentFileInfo fileInfo) {
				sendSpecifiedFileDetailedRequest(fileInfo);
			}

			@Override
			public void onClickItemView(ClientInfo info) {
				if (info != null) {
					if (mRecentUpLoadFileDao != null) {
						if (info.clientAutoBackupDir != null) {
							mRecentUpLoadFileDao.updateReadCount(info.clientAutoBackupDir);
						}
					}
					if (info.id != null) {
						if (mMainActivity != null) {
							mMainActivity.goMyBackMessageFragment(info.id, info, 2);
						}
					}
				}
			}
		};

		@Override
		public void onRequestError(RequestBase request) {
			LogUtil.d(TAG, "开始请求最近备份的设备列表 onRequestError");
			if (request != null) {
				int errorCode = request.errorCode;
				String errorString = request.errorString;
				LogUtil.d(TAG, " errorCode : " + errorCode + " errorString : " + errorString);

			}

		}

		/**
		 * Replaces clientInfos with the returned devices. When the database reports cleared
		 * clients, they are recounted among these devices. If any remain, one share-file request
		 * goes out per cleared client and the row waits for all replies; otherwise it is rebuilt
		 * at once. A failed result rebuilds from the previous clientInfos.
		 */
		@Override
		public void onGetRecentBackupDeviceListSuccess(GetRecentBackupDeviceListRequest request) {
			LogUtil.d(TAG, "onGetRecentBackupDeviceListSuccess");

			if (request != null && request.repResult == 0) {
				//得到所有的设备
				clientInfos = request.repRecentBackupClientInfoList;
				List<ClientInfo> repRecentBackupClientInfoList = request.repRecentBackupClientInfoList;

				
				queryClientClearedCount = mRecentUpLoadFileDao.queryClientClearedCount();
				boolean removeCleanStatus = false;
				// The database count is a first check; the wait count comes from this device list,
				// so cleared clients missing from it are not waited for.
				if (queryClientClearedCount > 0) {
					queryClientClearedCount = 0;
					for (ClientInfo clientinfo : repRecentBackupClientInfoList) {
						boolean isCleared = mRecentUpLoadFileDao.queryClientClearStatus(clientinfo.id);
						if (isCleared) {
							queryClientClearedCount++;
						}
					}
					if (queryClientClearedCount > 0) {
						removeCleanStatus = true;
					} else {
						mHandler.sendEmptyMessage(LOAD_RECENT_UPLOAD_DATA_OK);
					}
					
				} else {
					mHandler.sendEmptyMessage(LOAD_RECENT_UPLOAD_DATA_OK);
				}
				
				// count is reset before sending so this list's replies are counted from zero; the
				// second loop sends requests for the same clients counted above.
				if (removeCleanStatus) {
					count = 0;
					
					for (ClientInfo clientinfo : repRecentBackupClientInfoList) {
						boolean isCleared = mRecentUpLoadFileDao.queryClientClearStatus(clientinfo.id);
						if (isCleared) {
							sendGetRencentUpLoadFile(clientinfo.id);
						}
					}
				}
			} else {
				mHandler.sendEmptyMessage(LOAD_RECENT_UPLOAD_DATA_OK);
			}

		}

		/**
		 * Each reply or error raises count, and the row is rebuilt when count equals
		 * queryClientClearedCount: with three cleared clients, after the third. A reply with no
		 * unread files moves the client's start time forward and removes the client from
		 * clientInfos, so it is not shown. A reply with unread files clears the client's cleared
		 * flag, so the client stays.
		 */
		private void sendGetRencentUpLoadFile(String clientid) {
			NetUtils.getServiceUUID();
			
			long startTime = 0;
			if (mRecentUpLoadFileDao != null) {
				startTime = mRecentUpLoadFileDao.queryClientStartTime(clientid);
			}

			GetRecentShareFileListRequest mGetRecentShareFileListRequest = new GetRecentShareFileListRequest(new GetRecentShareFileListRequest.GetRecentShareFileListRequestListener() {

				@Override
				public void onRequestError(RequestBase request) {
					count++;
					if (count == queryClientClearedCount) {
						mHandler.sendEmptyMessage(LOAD_RECENT_UPLOAD_DATA_OK);
					}
				}

				@Override
				public void onServerShareFileGeted(GetRecentShareFileListRequest request) {
					count++;
					int id = -1;
					List<RecentUpLoadInfo> repRecentUpLoadInfoList = request.repRecentUpLoadInfoList;
					int unReadCount = mRecentUpLoadFileDao.getAllBackupFileUnReadCount(repRecentUpLoadInfoList);
					if (unReadCount <= 0) {
						mRecentUpLoadFileDao.updateUpLoadClientStartTime(request.reqClientId);

						// The client's index is found by id and removed after the loop; -1 means
						// no match, and nothing is removed.
						for (int j = 0; j < clientInfos.size(); j++) {
							ClientInfo info = clientInfos.get(j);
							if (request.reqClientId.equals(info.id)) {
								id = j;
								break;
							}
						}
					} else {
						mRecentUpLoadFileDao.updateUpLoadClientClearStatus(request.reqClientId, false);
					}

					 if(id != -1){
					 clientInfos.remove(id);
					 }

					if (count == queryClientClearedCount) {
						mHandler.sendEmptyMessage(LOAD_RECENT_UPLOAD_DATA_OK);
					}

				}

			});
			mGetRecentShareFileListRequest.reqClientId = clientid;
			mGetRecentShareFileListRequest.mRecentUpLoadFileDao = mRecentUpLoadFileDao;
			mGetRecentShareFileListRequest.reqTime = startTime;
			sendRequest(mGetRecentShareFileListRequest);

		}

		/**
		 * Keeps server replies and queued rebuilds from reaching views after the fragment is
		 * destroyed; the share-file listeners are removed by their request id.
		 */
		public void releaseRes() {
			LiveStorageServer server = getServer();
			if (server != null) {
				server.removeResponseListener(mBackupDeviceListRequest);
				server.removeResponseListener(GetRecentShareFileListRequest.RequestId);
			}
			if(mHandler != null){
				mHandler.removeMessages(LOAD_RECENT_UPLOAD_DATA_OK);
				mHandler.removeMessages(LOAD_RECENT_VISIT_DATA_OK);
			}
			
		}

	}

	/**
	 * A deletion with fbkResult 0 forces the current recent tab to reload; other results are
	 * ignored.
	 */
	@Override
	public void onDeleteClientInfo(DeleteClientnfoNotify request) {
		
		 if (request != null ) {
			 int fbkResult = request.fbkResult;
			 if(fbkResult == 0){
				 changeRecentData();
			 }
		}
		
	}

	/**
	 * Moves the title bar from one bar height above its y down to that y over 500 ms, and shows it
	 * at once because the intro hid it.
	 */
	private void startMenuAnimator() {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTitleView, "y", new float[]{mTitleView.getY() - mTitleView.getHeight(), mTitleView.getY()}).setDuration(500);
		objectAnimator.start();
		mTitleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the tile title in by its left padding while it fades from 0.3 to 1 over 500 ms; the
	 * start listener asks the animator handler to show it, since setViewVisibility left it
	 * invisible.
	 */
	private void startIconTitleAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(-mIconTitle.getPaddingLeft(), 0, 0, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				Message message = Message.obtain(mAnimatorHandler, MESSAGE_SHOW_VIEW, mIconTitle);
				mAnimatorHandler.sendMessageDelayed(message, 1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		animationSet.setDuration(500);
		mIconTitle.startAnimation(animationSet);

	}

	/**
	 * Follows two tags: the copy's tag is the real view, whose tag is the "x,y" string from
	 * prepareAnimator. If either tag is missing it returns {0, 0}. Example: "120,360" gives {120,
	 * 360}.
	 */
	private int[] getXYFromView(View v) {
		int[] location = new int[2];

		Object tag = v.getTag();
		if (tag != null) {
			tag = ((View) tag).getTag();
			if (tag != null) {
				String[] split = ((String) tag).split(",");
				location[0] = Integer.parseInt(split[0].trim());
				location[1] = Integer.parseInt(split[1].trim());
			}
		}
		return location;
	}

	/**
	 * Starts the drop for the icon copy at this step index, aimed at the position stored for its
	 * real view.
	 */
	private void startIconAnimator(int postion) {
		ImageView imageView = mIconAnimatorList.get(postion);

		int[] location = getXYFromView(imageView);

		startIconAnimator(imageView, location[0], location[1]);
	}

	/**
	 * Translates the copy by the stored coordinates, starting 150 px higher, with a bounce while
	 * it fades from 0.1 to 1 over 800 ms. The start is posted, so the listener set after the post
	 * is attached before the animation runs. On start the copy is shown; at the end the real icon
	 * appears and the copy is hidden.
	 */
	private void startIconAnimator(final View v, final int x, final int y) {

		TranslateAnimation tAnimation = new TranslateAnimation(x - 1, x, y - 150, y);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(tAnimation);
		animationSet.setInterpolator(new BounceInterpolator());
		animationSet.setDuration(800);

		// new Handler() binds to the calling thread's looper, here the animator handler's thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				v.startAnimation(animationSet);
			}
		});

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				Message message = Message.obtain(mAnimatorHandler, MESSAGE_SHOW_VIEW, v);
				mAnimatorHandler.sendMessageDelayed(message, 1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

				View view = (View) v.getTag();
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				View view = (View) v.getTag();
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				v.setVisibility(View.GONE);
			}
		});
	}

	private void startTextAnimator(int position) {
		TextView textView = mTextNameList.get(position);
		int[] location = getXYFromView(textView);

		startTextAnimator(textView, location[0], location[1]);
	}

	/**
	 * The name copy shrinks from 5 times its size to normal while it fades in over 500 ms with a
	 * light overshoot. The scale pivot is in absolute pixels at (width * 5) / 2 + x horizontally
	 * and y vertically: width 60 and x 100 give a pivot of 250. As with icons, the end shows the
	 * real name and hides the copy.
	 */
	private void startTextAnimator(final View v, final int x, final int y) {
		TranslateAnimation translateAnimation = new TranslateAnimation(x - 1, x, y - 1, y);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(5, 1, 5, 1, ScaleAnimation.ABSOLUTE, (v.getWidth() * 5) / 2 + x, ScaleAnimation.ABSOLUTE, y);
		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setInterpolator(new OvershootInterpolator(1));
		animationSet.setDuration(500);

		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				v.startAnimation(animationSet);
			}
		});

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				Message message = Message.obtain(mAnimatorHandler, MESSAGE_SHOW_VIEW, v);
				mAnimatorHandler.sendMessageDelayed(message, 1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

				View view = (View) v.getTag();
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				View view = (View) v.getTag();
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				v.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Not a Fragment callback, so an outside caller must invoke it. The intro needs laid-out views
	 * because prepareAnimator reads window positions, and isIconDoAnimation limits it to one run
	 * per fragment.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && LiveStorageApplication.getInstance().isShowAnimation() && !isIconDoAnimation) {
			setViewVisibility(false);
			startAnimator();

			isIconDoAnimation = true;
		}
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the real views in the layout so their positions stay
	 * measurable while the copies animate; showing them also hides all twelve copies.
	 */
	private void setViewVisibility(boolean flag) {
		mTitleView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mIconTitle.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mPictureiv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mMusiciv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mVideoiv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mDociv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mBackiv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mAllFileiv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mPictureText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mMusicText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mVideoText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mDocumentText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mBackupText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		mAllFileText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		
		if (flag) {
			mPictureAnim.setVisibility(View.GONE);
			mMusicAnim.setVisibility(View.GONE);
			mVideoAnim.setVisibility(View.GONE);
			mDocAnim.setVisibility(View.GONE);
			mBackAnim.setVisibility(View.GONE);
			mAllFileAnim.setVisibility(View.GONE);
			mPictureTextAnim.setVisibility(View.GONE);
			mMusicTextAnim.setVisibility(View.GONE);
			mVideoTextAnim.setVisibility(View.GONE);
			mDocumentTextAnim.setVisibility(View.GONE);
			mBackupTextAnim.setVisibility(View.GONE);
			mAllFileTextAnim.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Runs the intro steps. A message with arg1 above 5 is dropped, which ends each chain after
	 * step 5. Show and title messages return before the repost, so each runs once. Icon and text
	 * messages repost themselves with arg1 + 1 after 200 ms and 100 ms respectively.
	 */
	private Handler mAnimatorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 <= 5) {
				int delayed = 200;
				switch (msg.what) {
				case MESSAGE_ANIMATOR_ICON:
					startIconAnimator(msg.arg1);
					break;
				case MESSAGE_SHOW_VIEW:
					((View) msg.obj).setVisibility(View.VISIBLE);
					return;
				case MESSAGE_ANIMATOR_TEXT:
					startTextAnimator(msg.arg1);
					delayed = 100;
					break;
				case MESSAGE_ANIMATOR_TITLE:
					startIconTitleAnimation();
					return;
				default:
					break;
				}

				// ++msg.arg1 raises the delivered message's step, and that value becomes the next
				// message's arg1.
				Message message = Message.obtain(this, msg.what, ++msg.arg1, 0);
				sendMessageDelayed(message, delayed);

			}
		}
	};

	/**
	 * Applies backup and timer events on the handler's thread. Codes come from the state callback
	 * (1 start, 2 loading, 3 cancelled, 4 canceling, 5 success or failure), the size worker (6),
	 * the speed timer (16) and the intro timer (MESSAGE_HIDDEN_HOME_FRAGMENT). Nothing runs once
	 * the activity reference is null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mMainActivity != null) {
				BackupManager backupManager = LoadService.getBackupManager(mMainActivity.getApplicationContext());
				switch (msg.what) {
				case 1:
					if (backupManager != null) {
						long currentSize = backupManager.getCurrentSize();
						long totalSize = backupManager.getTotalSize();
						backupButton.setText(R.string.common_button_cancel);
						backupButton.setEnabled(false);
						updateBackupTaskView(backupManager.getBackupMode(), totalSize, currentSize);
						startBackupTimer();
					}
					break;
				// The callback packs {total, current}, so sizes[0] is the total.
				case 2:
					if (backupManager != null) {
						long[] sizes = (long[]) msg.obj;
						backupButton.setEnabled(true);
						updateBackupTaskView(backupManager.getBackupMode(), sizes[0], sizes[1]);
					}
					break;
				case 3:
					backupButton.setEnabled(true);
					backupButton.setText(R.string.common_button_continue);
					break;
				// arg1 is 1 when onCanceling passed true, which labels the button continue; 0
				// returns the panel to the storage view. Both leave the button disabled.
				case 4:
					int isStopping = msg.arg1;
					backupButton.setEnabled(false);
					if (isStopping == 1) {
						backupButton.setText(R.string.common_button_continue);
					} else {
						setBackupNoTaskView();
					}
					break;
				// Success and failure both close any open cancel dialog, stop the speed ticks and
				// return to the storage view.
				case 5:
					if (mBackupTaskCancelDialog != null && mBackupTaskCancelDialog.isShowing()) {
						mBackupTaskCancelDialog.dismiss();
					}
					backupButton.setEnabled(true);
					stopBackupTimer();
					setBackupNoTaskView();
					break;
				case 6:
					setSizes(true);
					break;
				case 16:
					if (isBackuoTasking) {
						if (backupManager != null) {
							// A stored 0 is first replaced by the manager's size, so that tick
							// shows 0. Example: ticks reading 5 000 000 and then 6 500 000 bytes
							// show 0 and then 1 500 000 per second.
							if (currentSize == 0) {
								currentSize = backupManager.getCurrentSize();
							}
							long speed = backupManager.getCurrentSize() - currentSize;
							currentSize = backupManager.getCurrentSize();
							uploadBackupSpeed(speed, backupManager.getTotalSize());
						}
					}
					break;
				// Ends the intro for the whole application, releases the touch overlay and lets
				// the activity show its first-run cling.
				case MESSAGE_HIDDEN_HOME_FRAGMENT:
					stopAnimTimer();
					LiveStorageApplication.getInstance().setShowAnimation(false);
					if (mHiderLayout != null) {
						mHiderLayout.setHider(false);
					}
					if (mMainActivity != null) {
						mMainActivity.showFirstRunHomeCling();
					}
					break;
				}
			}
		}
	};

	/**
	 * Forwards each backup state to the handler so views change on its thread; loading sends
	 * {total, current} in obj, and canceling sends its flag in arg1.
	 */
	private BackupManager.BackupStateCallBack stateCallBack = new BackupManager.BackupStateCallBack() {

		@Override
		public void onSuccess() {
			LogUtil.d("SXS", "home.stateCallBack.onSuccess()");

			handler.sendEmptyMessage(5);
		}

		@Override
		public void onStart() {
			LogUtil.d("SXS", "home.stateCallBack.onStart()");

			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoading(long mTotalSize, long mCurrentSize) {
			LogUtil.d("SXS", "home.stateCallBack.onLoading()");

			long[] data = {mTotalSize, mCurrentSize};

			Message message = new Message();
			message.what = 2;
			message.obj = data;
			handler.sendMessage(message);
		}

		@Override
		public void onFailure(String strMsg) {
			LogUtil.d("SXS", "home.stateCallBack.onFailure()");

			handler.sendEmptyMessage(5);
		}

		@Override
		public void onCancelled() {
			LogUtil.d("SXS", "home.stateCallBack.onCancelled()");

			handler.sendEmptyMessage(3);
		}

		@Override
		public void onCanceling(boolean isStopping) {
			LogUtil.d("SXS", "home.stateCallBack.onCanceling()");

			Message message = new Message();
			message.what = 4;
			message.arg1 = isStopping ? 1 : 0;
			handler.sendMessage(message);
		}

	};

	/**
	 * File-detail errors: -1 shows the network-interrupt string and -4 calls showTimeOutToast;
	 * other codes show nothing.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		if (request.errorCode == -1) {
			Toast.makeText(mActivity, R.string.common_error_network_interrupt, Toast.LENGTH_SHORT).show();
		} else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(mActivity);
		}
	}

	/**
	 * repResult 1 removes the file from the visit database, reloads the visit row and tells the
	 * user the file no longer exists. 0 opens the returned file through the interaction hub with a
	 * one-item list. Any other result, or a missing file info, does nothing.
	 */
	@Override
	public void onSpecifiedFileDetailedGeted(GetSpecifiedFileDetailedRequest request) {
		if (request.mRecentFileInfo != null) {
			if (request.repResult == 1) {
				List<RecentFileInfo> recentFiles = new ArrayList<RecentFileInfo>();
				recentFiles.add(request.mRecentFileInfo);
				RecentVisitFileDao.getInstance(mActivity.getApplicationContext()).deleteRecentFiles(recentFiles);
				
				if(recentAreaUIManager != null){
					recentAreaUIManager.prepareRecentUploadData();
				}
				new LiveStorageAlertDialog.Builder(mActivity).setMessage(R.string.select_file_not_exist).setPositiveButton(R.string.common_button_confirm, null).create().show();
			} else if (request.repResult == 0) {
				FileInfo repFileInfo = request.repFileInfo;
				if (repFileInfo != null) {
					ArrayList<FileInfo> mFileinfoList = new ArrayList<FileInfo>();
					mFileinfoList.add(repFileInfo);
					
					FileViewInteractionHub mFileViewInteractionHub = new FileViewInteractionHub(mActivity);
					mFileViewInteractionHub.openFile(request.repFileInfo, mFileinfoList);
				}
			}
		}

	}
}
