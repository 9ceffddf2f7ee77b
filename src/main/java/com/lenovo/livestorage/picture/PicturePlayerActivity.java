/*
 * Shows a swipeable, full-screen gallery of remote pictures whose list and starting position come
 * from the launching Intent. The activity reads the list and index first, then builds a UIManager
 * that wires the title bar, the ViewPager and its adapter. Each page loads a thumbnail first and
 * then the full image. The shared mCurIndex tracks the visible picture; delete, download, details,
 * open-folder and the slideshow all act on it. Taps toggle the title bar and full-screen mode. A
 * background Timer drives the slideshow and hands each step to a main-thread Handler.
 */
package com.lenovo.livestorage.picture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.CommonUtil;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FileHelper;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lenovo.livestorage.utils.FileOperationHelper;
import com.lenovo.livestorage.utils.ScreenUtils;
import com.lenovo.livestorage.view.PopMenu;
import com.lenovo.livestorage.view.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PicturePlayerActivity extends Activity implements FileOperationHelper.IOperationProgressListener{
	
	private static final String TAG = "PicActivity";

	private UIManager mUIManager;
	/**
	 * Intent extra holding the starting position in the list; it defaults to 0 when absent.
	 */
	public static final String KEY_PLAY_INDEX = "player_index";
	/**
	 * Bundle key for a parcelable ArrayList of FileInfo that supplies every page of the pager.
	 */
	public static final String KEY_ITEMLIST = "player_itemlist";
	private ArrayList<FileInfo> mFileInfos;
	/**
	 * Index of the picture on screen. Page selection, the slideshow timer and deletion all change
	 * it, and the title-bar actions read it.
	 */
	private int mCurIndex;

	/**
	 * The translucent status flag is added before super.onCreate and full screen is set before
	 * setContentView. initData must run before initView because the UIManager constructor reads
	 * mFileInfos at mCurIndex to set the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(CommonUtil.isVersionUpKK()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setFullScreen();
		setContentView(R.layout.picture_player_layout);
		initData();
		initView();
	}
	
	/**
	 * mFileInfos stays null when the Intent has no extras or lacks KEY_ITEMLIST. The adapter then
	 * reports zero pages.
	 */
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			mCurIndex = intent.getIntExtra(KEY_PLAY_INDEX, 0);
			Bundle extras = intent.getExtras();
			if(extras != null){
				if(extras.containsKey(KEY_ITEMLIST)){
					mFileInfos = extras.getParcelableArrayList(KEY_ITEMLIST);
				}
			}
			if(mFileInfos != null){
				LogUtil.d(TAG, "fileInfos = "+mFileInfos.size()+" mCurIndex="+mCurIndex);
			}
		}
	}
	private void initView(){
		mUIManager = new UIManager();
	}
	
	/**
	 * Applied only where CommonUtil.isVersionUpKK() holds; elsewhere the window keeps its flags.
	 */
	private void setFullScreen(){
		if(CommonUtil.isVersionUpKK()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}
	}
	/**
	 * Undoes setFullScreen by clearing FLAG_FULLSCREEN through the window attributes, then also
	 * clears FLAG_LAYOUT_NO_LIMITS so the layout respects the status bar again.
	 */
	private void quitFullScreen(){
		if(CommonUtil.isVersionUpKK()){
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();  
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
		}
	}
	
	/**
	 * The music service's floating view is hidden while the gallery is in front and shown again in
	 * onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MusicServiceManager.getInstence(this).hideFloatView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MusicServiceManager.getInstence(this).showFloatView();
	}

	/**
	 * Owns every view of the screen and acts as page-change and title-button listener. The
	 * activity creates one per onCreate and nulls it in onDestroy.
	 */
	class UIManager implements ViewPager.OnPageChangeListener, View.OnClickListener{
		
		private TouchViewPagerAdapter mPagerAdapter;
		private ViewPager mViewPager;
		private TextView mTitleTv;
		private TextView mNoDataTV;
		public View mLoadView;
		private ImageLoader mImageLoader;
		private View mTitleBar;
		/**
		 * Passed to setOffscreenPageLimit, so one page on each side of the current one stays
		 * instantiated and preloaded.
		 */
		private static final int LOADING_PICTURE_COUNT = 1; 
		/**
		 * Slideshow delay in milliseconds, used both as the first delay and as the period between
		 * page advances.
		 */
		private static final int AUTOPLAY_DURATION = 3000;
		private Timer mTimer;
		private String[] mMenuItems;
		
		private int mStatusHeight;
		/**
		 * Created on the thread that builds UIManager (the main thread in onCreate), so timer
		 * ticks reach the ViewPager on the UI thread. The message content is ignored; it jumps
		 * without animation to whatever mCurIndex holds.
		 */
		public Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(mViewPager != null){
					mViewPager.setCurrentItem(mCurIndex, false);
				}
			}
		};
		public UIManager(){
			initView();
		}
		
		/**
		 * mStatusHeight starts at 0, so on KK-up devices the status-bar height is added once to
		 * both the title bar's height and its top padding. The bar then extends under the
		 * translucent status bar without covering its own contents.
		 */
		private void initView(){
			View backRoot = findViewById(R.id.pictureplayer_container);
			backRoot.setOnClickListener(new MOnClickListener());
			mTitleBar = findViewById(R.id.picturepage_title_bar);
			
			if(CommonUtil.isVersionUpKK()){
				if(mStatusHeight == 0){
					mStatusHeight = ScreenUtils.getStatusHeight(PicturePlayerActivity.this);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
					lp.height += mStatusHeight;
					mTitleBar.setLayoutParams(lp);
					mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop()+mStatusHeight, 
							mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
				}
			}
			// The title bar starts hidden to match the full-screen window set in onCreate;
			// MOnClickListener toggles both together.
			mTitleBar.setVisibility(View.INVISIBLE);
			View backBtn = findViewById(R.id.title_back_btn);
			mTitleTv = (TextView) findViewById(R.id.title_name);
			setTitle(mFileInfos.get(mCurIndex).fileName);
			View deleteBtn = findViewById(R.id.title_delete_btn);
			View downloadBtn = findViewById(R.id.title_download_btn);
			View moreBtn = findViewById(R.id.title_more_btn);
			
			backBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
			downloadBtn.setOnClickListener(this);
			moreBtn.setOnClickListener(this);
			
			// The order here fixes the PopMenu positions handled in onClick: 0 slideshow, 1
			// details, 2 open the containing folder.
			mMenuItems = new String[]{getString(R.string.picturepage_menu_slideplay),getString(R.string.picturepage_menu_detals),getString(R.string.recentpage_open_file_directory)};
			
			mViewPager = (ViewPager) findViewById(R.id.pic_viewpager);
			mViewPager.setOnClickListener(new MOnClickListener());
			mLoadView = findViewById(R.id.show_load_progress);
			mNoDataTV = (TextView) findViewById(R.id.pictureplayer_no_data);
			mImageLoader = ImageLoader.getInstance();
			updateViewPager();
			showNoDataTV(mFileInfos == null || mFileInfos.size() <= 0);
		}
		
		/**
		 * Builds a fresh adapter each call, so after a deletion every page is re-created from the
		 * shortened list and then positioned at mCurIndex.
		 */
		private void updateViewPager(){
			mPagerAdapter = new TouchViewPagerAdapter();
			mViewPager.setOffscreenPageLimit(LOADING_PICTURE_COUNT);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(UIManager.this);
			mViewPager.setCurrentItem(mCurIndex);
		}
		
		public Bitmap recycleBitmap;
		public boolean mIsScalBitmap = false;
		public void setTitle(String title){
			if(mTitleTv != null){
				mTitleTv.setText(title);
			}
		}
		
		/**
		 * Does nothing unless both views were found. Otherwise the pager and the empty-list text
		 * are shown exclusively of each other.
		 */
		public void showNoDataTV(boolean bShow){
			if(mNoDataTV != null && mViewPager != null){
				mViewPager.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
				mNoDataTV.setVisibility(bShow ? View.VISIBLE : View.GONE);
			}
		}
		
		public void showProgress(boolean bShow){
			if(bShow){
				mLoadView.setVisibility(View.VISIBLE);
			}else{
				mLoadView.setVisibility(View.GONE);
			}
		}
		/**
		 * Each page is a new TouchImageView that is its own page object, so isViewFromObject
		 * compares by identity.
		 */
		class TouchViewPagerAdapter extends PagerAdapter{

			@Override
			public int getCount() {
				return mFileInfos != null ? mFileInfos.size() : 0;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			/**
			 * The view is tagged with its position only for the destroyItem log. Each page gets
			 * the tap listener that toggles the title bar and stops the slideshow.
			 */
			@Override
			public View instantiateItem(ViewGroup container, int position) {
				
				LogUtil.d(TAG, "------------instantiateItem  position="+position+" mViewPager.getCurrentItem()="+mViewPager.getCurrentItem());
				TouchImageView touchImageView = new TouchImageView(PicturePlayerActivity.this);
				touchImageView.setOnClickListener(new MOnClickListener());
				touchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				touchImageView.setTag(position);
				container.addView(touchImageView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				
                displayPicAndTitle(position,touchImageView);
				return touchImageView;
			}
			
			/**
			 * Cancelling the pending ImageLoader task keeps a late-finishing download from drawing
			 * into a page the pager has already removed.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				LogUtil.d(TAG, "destroyItem -- position="+position+" tag="+((View)object).getTag());
				if(object instanceof TouchImageView){
					//取消图片显示
					mImageLoader.cancelDisplayTask((TouchImageView)object);
				}
				container.removeView((View) object);
			}
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionPixels) {
		}

		/**
		 * Keeps mCurIndex in sync with swipes and with slideshow jumps, so the title and the
		 * title-bar actions follow the visible picture.
		 */
		@Override
		public void onPageSelected(int position) {
			mCurIndex = position;
			FileInfo fileInfo = mFileInfos.get(position);
			if(fileInfo != null){
				setTitle(fileInfo.fileName);
			}
		}
		
		/**
		 * Two-stage load: the thumbnail URL is fetched first with options that have no default
		 * image. Whatever the outcome, the full-size URL is then loaded into the same view. Both
		 * URLs pass through MediaUtils.wrapUrl with the file's uploadTime.
		 */
		private void displayPicAndTitle(final int position,final TouchImageView touchImageView){
			FileInfo fileInfo = mFileInfos.get(position);
			LogUtil.d(TAG, "++++++fileInfo = "+fileInfo);
			String fileUrl = null;
			String thumbUrl = null;
			if(fileInfo != null){
				fileUrl = FormatUtil.encodeXUtilsUrl(NetUtils.getRecentFileInfoFileUrl(fileInfo.filePath));
				thumbUrl = FormatUtil.encodeXUtilsUrl(NetUtils.getRecentFileInfothumbnailUrl(fileInfo.thumbnailUrl));
			}
			
			final String url = MediaUtils.wrapUrl(fileUrl, fileInfo.uploadTime);
			
			LogUtil.d(TAG, "++++++displayImageView ---position="+position+" curSelectPos="+mViewPager.getCurrentItem()+" ; fileName="+fileInfo.fileName+"; fileurl = "+url+" ; fileThumbUrl = "+thumbUrl+" ; filePath="+fileUrl);
			DisplayImageOptions options = DisplayImageOptionsFactory.getPicImageOptionNODefault();
			mImageLoader.displayImage(MediaUtils.wrapUrl(thumbUrl, fileInfo.uploadTime), touchImageView, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(failReason != null){
						LogUtil.d(TAG, "position="+position+";  load thumb -- onLoadingFailed failReason : "+failReason.getType());
					}
					// A failed or cancelled thumbnail still leads to the full image, just without
					// a thumbnail drawable.
					displayImageView(url, touchImageView, null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					LogUtil.d(TAG, "Loading thumb Complete position="+position+";  load thumb -- onLoadingComplete loadedImage="+loadedImage+" view="+view+  " ; view instanceof TouchImageView ? "+(view instanceof TouchImageView));
					if(view instanceof TouchImageView){
						((TouchImageView) view).setImageBitmap(loadedImage);
					}
					// The thumbnail is shown at once and also wrapped as a drawable for the
					// full-image options, so the picture stays visible while the full file loads.
					displayImageView(url, touchImageView, new BitmapDrawable(getResources(), loadedImage));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					LogUtil.d(TAG, "position="+position+";  load thumb -- onLoadingCancelled");
					displayImageView(url, touchImageView, null);
				}
			});
		}
		
		/**
		 * Loads the full picture with options built around the given thumbnail, which may be null.
		 * On success the bitmap is set explicitly on TouchImageView targets.
		 */
		private void displayImageView(String url, ImageView imageView, Drawable thumbnail){
			DisplayImageOptions options = DisplayImageOptionsFactory.getPicImageOption(thumbnail);
			mImageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(failReason != null){
						LogUtil.d(TAG, " load file -- onLoadingFailed failReason : "+failReason.getType());
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					LogUtil.d(TAG, " load file Complete -- onLoadingComplete loadedImage="+loadedImage+" view="+view+  " ; view instanceof TouchImageView ? "+(view instanceof TouchImageView)+" imageUri="+imageUri);
					if(view instanceof TouchImageView){
						((TouchImageView) view).setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					LogUtil.d(TAG, " load file -- onLoadingCancelled");
				}
			});
		}
		
		/**
		 * Starting replaces any running timer, so one slideshow runs at a time. A start with a
		 * null pager or list does nothing.
		 */
		public void autoPlayer(){
			
			if(mViewPager != null && mFileInfos != null){
				
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if(mViewPager == null || mFileInfos == null){
							return;
						}
						int dataCount = mFileInfos.size();
						int index = 0;
						// Wraps to the first picture after the last. With 5 files and mCurIndex 4,
						// the next tick sets 0; with mCurIndex 1 it sets 2.
						if(mCurIndex + 1 >= dataCount){
							index=mCurIndex= 0;
						}else{
							index=mCurIndex=mCurIndex + 1;
						}
						LogUtil.d(TAG, "auto mCurIndex = "+mCurIndex+" index="+index+" dataCount="+dataCount);
						// mCurIndex is written on the Timer thread, but the page change is posted
						// to mHandler so the ViewPager is touched only on the UI thread.
						// onPageSelected then updates the title.
						mHandler.sendEmptyMessage(0);
					}
				}, AUTOPLAY_DURATION, AUTOPLAY_DURATION);
			}
		}
		
		/**
		 * Does nothing when no slideshow is running, so taps and onDestroy can call it
		 * unconditionally.
		 */
		public void stopAutoPlay(){
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}
		}

		/**
		 * Dispatches the title-bar buttons by view id; each file action uses the entry at
		 * mCurIndex.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.title_back_btn:{
				PicturePlayerActivity.this.finish();
				break;
			}
			case R.id.title_delete_btn:{
				final FileOperationHelper foh = new FileOperationHelper(PicturePlayerActivity.this,PicturePlayerActivity.this);
				final ArrayList<FileInfo> deleteFiles = new ArrayList<FileInfo>();
				// The file to delete is captured before the dialog, so the server delete targets
				// it even though the list changes on confirm.
				deleteFiles.add(mFileInfos.get(mCurIndex));
				LiveStorageAlertDialog dialog = new LiveStorageAlertDialog.Builder(PicturePlayerActivity.this)
				.setTitle(R.string.dialog_deletefile_title)
				.setMessage(R.string.dialog_deletefile_message)
				.setPositiveButton(R.string.common_button_delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entry is removed locally first. If it was the last one, mCurIndex
						// equals the new size and wraps to 0: with 3 files, deleting index 2
						// leaves size 2 and restarts at 0.
						if(mUIManager.mViewPager != null && mFileInfos != null) {
							mFileInfos.remove(mCurIndex);
						    if(mFileInfos.size() > 0){
						    	if(mCurIndex == mFileInfos.size()){
						    		mCurIndex = 0;
						    	}
						    	if(mUIManager != null){
						    		mUIManager.updateViewPager();
						    		// The pager reports no page change when mCurIndex stays the same.
						    		mUIManager.setTitle(mFileInfos.get(mCurIndex).fileName);
						    	}
							}else{
								// With the list now empty, the empty-list text replaces the pager
								// before the activity finishes below.
								mUIManager.showNoDataTV(true);
							}
						    // The deletion is sent after the local list is updated. Results come
						    // through this activity's listener callbacks, which are empty here.
						    foh.startDelete(deleteFiles);
						    // Closes the activity once no picture is left.
						    if(mFileInfos.isEmpty()) PicturePlayerActivity.this.finish();
						}
					}
				})
				.setNegativeButton(R.string.common_button_cancel, null)
				.create();
				dialog.show();
				break;
			}
			// Downloads only the current picture through FileOperationHelper; completion callbacks
			// arrive in the empty onDownLoadFinish and onDownLoadError.
			case R.id.title_download_btn:{
				FileOperationHelper foh = new FileOperationHelper(PicturePlayerActivity.this,PicturePlayerActivity.this);
				ArrayList<FileInfo> downFiles = new ArrayList<FileInfo>();
				downFiles.add(mFileInfos.get(mCurIndex));
				foh.loadDown(downFiles);
				break;
			}
			case R.id.title_more_btn:{
				PopMenu popMenu = new PopMenu(PicturePlayerActivity.this, new PopMenu.MenuListener() {
					
					@Override
					public void onSelectedMenuItem(int position) {
						switch (position) {
						// The title bar is hidden and full screen restored before the slideshow
						// starts, so playback begins in the same state a tap would give.
						case 0:
							if(mTitleBar != null){
			    				boolean isShowing = mTitleBar.getVisibility() == View.VISIBLE;
			    				LogUtil.d(TAG, " onSelectedMenuItem onclick mTitleBar.isShowing() ? "+isShowing);
			    				if(isShowing){
			    					setFullScreen();
			    					mTitleBar.setVisibility(View.INVISIBLE);
			    				}
			    			}
							mUIManager.autoPlayer();
							break;
						case 1:
							FileInfo entry = mFileInfos.get(mCurIndex);
							if(entry != null){
								LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
								map.put(getString(R.string.dialog_details_name), entry.fileName);
								map.put(getString(R.string.dialog_details_create_time), FormatUtil.getDateString(entry.createTime, FormatUtil.DATE_FORMAT_STR1));
								map.put(getString(R.string.dialog_details_type), FormatUtil.getFileSuffix(entry.fileName));
								map.put(getString(R.string.dialog_details_size), Formatter.formatFileSize(PicturePlayerActivity.this, entry.size));
								// The frame string has its "x" separators shown as "*"; an empty
								// frame is shown as the unknown label.
								map.put(getString(R.string.dialog_details_dimension), TextUtils.isEmpty(entry.frame) ? getString(R.string.common_unknown) : entry.frame.replace("x", "*"));
								map.put(getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(entry.filePath));
								LiveStorageAlertDialog dialog = new LiveStorageAlertDialog.Builder(PicturePlayerActivity.this)
								.setTitle(R.string.dialog_details_title)
								.setFileDetailView(map)
								.setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.create();
								dialog.show();
							}
							break;
						// Opens AllFileActivity on the parent directory of the current file's
						// path.
						case 2:
							FileInfo model = mFileInfos.get(mCurIndex);
							if(model != null){
								String parentFilePath = FileHelper.getParentFilePath(model.filePath);
								LogUtil.d(TAG, "parentFilePath = " + parentFilePath);
								AllFileActivity.startAllFileActivity(PicturePlayerActivity.this, parentFilePath);
							}
							break;
						}
					}
				});
				// The menu is cleared and refilled from mMenuItems on each open, so its positions
				// always match the switch above.
				popMenu.clearItems();
				popMenu.addItems(mMenuItems);
				popMenu.showAsDropDown(v);
				break;
			}
			}
			
		}
		
		/**
		 * Shared by the container, the pager and every page. Any tap stops the slideshow, then
		 * flips the title bar and full-screen mode together: a visible bar is hidden with full
		 * screen on, a hidden bar is shown with full screen off.
		 */
		class MOnClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if(mUIManager != null){
					mUIManager.stopAutoPlay();
				}
				if(mTitleBar != null){
    				boolean isShowing = mTitleBar.getVisibility() == View.VISIBLE;
    				LogUtil.d(TAG, "onclick mTitleBar.isShowing() ? "+isShowing);
    				if(isShowing){
    					setFullScreen();
    					mTitleBar.setVisibility(View.INVISIBLE);
    				}else{
    					quitFullScreen();
    					mTitleBar.setVisibility(View.VISIBLE);
    				}
    			}
				
			}
		};
	}
	
	/**
	 * The listener callbacks from FileOperationHelper are required by the interface but do nothing
	 * here.
	 */
	@Override
	public void onRequestFinish(RequestBase request) {
		
	}

	@Override
	public void onRequestError(RequestBase request) {

	}

	@Override
	public void onDownLoadFinish(FileInfo downLoadFile, String filePath) {

		
	}

	@Override
	public void onDownLoadError() {
		
	}

	@Override
	public void onFileChanged(String filePath) {

	}
	
	/**
	 * The timer is stopped and queued message 0 removed before mUIManager is dropped, so no
	 * pending tick moves the pager after destruction.
	 */
	@Override
	protected void onDestroy() {
		if(mUIManager != null){
			mUIManager.stopAutoPlay();
			if(mUIManager.mHandler != null){
				mUIManager.mHandler.removeMessages(0);
			}
		}
		mUIManager = null;
		super.onDestroy();
	}
}
