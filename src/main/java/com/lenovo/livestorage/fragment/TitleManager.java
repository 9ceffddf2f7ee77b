/*
 * A singleton that drives one shared title bar, and initView must run before anything else because
 * it binds every view and sets mContext. Each show*Title method records the current screen in
 * CURENT_TITLE_FLAG. It then picks one of three left widgets (plain text, home layout or spinner)
 * and one right-hand set: search/upload/setting buttons, a text action or a select-all checkbox.
 * Clicks on the back, search, upload, setting buttons and the checkbox all pass through onClick,
 * which branches on the view id and the current flag to go back, start a search or upload
 * activity, or open a PopMenu. Screens plug in through the nested listener interfaces, and
 * isUpLoad decides whether the upload button starts an activity or opens a drop-down.
 */
package com.lenovo.livestorage.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.SearchFilesActivity;
import com.lenovo.livestorage.activity.SearchLocalFilesActivity;
import com.lenovo.livestorage.activity.SelectTypeActivity;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.activity.SettingActivity;
import com.lenovo.livestorage.adapter.SpinnerAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.ScreenUtils;
import com.lenovo.livestorage.view.PopMenu;

public class TitleManager implements OnClickListener {

    private static final String TAG ="TitleManager";

	private static final boolean mIsAlbumSpecial = true;

    /**
     * Screen ids held in CURENT_TITLE_FLAG: getTitleStr maps each to a string resource, and
     * onClick and goUploadAct branch on them, so each value must stay distinct.
     */
    static final int TITLE_FLAG_HOME = 0;
    static final int TITLE_FLAG_PHOTO = 1;
    static final int TITLE_FLAG_MUSIC = 2;
    static final int TITLE_FLAG_VIDEO = 3;
    static final int TITLE_FLAG_RECENT = 4;
    static final int TITLE_FLAG_DOCUMENT = 5;
    static final int TITLE_FLAG_MYBACKUP = 6;
    static final int TITLE_FLAG_ALLFILES = 7;
    static final int TITLE_FLAG_TRANSFER_LIST = 8;
    static final int TITLE_FLAG_MY_DOWNLOAD = 9;

    /**
     * The copy/move path flags have titles only; onClick builds no search intent for them, and
     * goUploadAct sends them to SelectTypeActivity.
     */
    static final int TITLE_FLAG_SELECT_COPY_PATH= 10;
    static final int TITLE_FLAG_SELECT_MOVE_PATH= 11;
     
    /**
     * Static, so it outlives a call to initView; the screen-level show*Title methods set it, while
     * changeTitle and showMutilTitle leave it as it was.
     */
    static int CURENT_TITLE_FLAG=TITLE_FLAG_HOME;
    
    /**
     * Created eagerly; it holds the views of whichever base view was last passed to initView.
     */
    private static TitleManager titleManager = new TitleManager();
    private Context mContext;
     
    /**
     * Sort labels that initStr fills from resources; they stay null until initView has run once.
     */
    static String TITLE_SORT_NAME;
    static String TITLE_SORT_DATE_CREATE;
    static String TITLE_SORT_DATE_MODIFY;
    static String TITLE_SORT_ALBUM;
    static String TITLE_SORT_AUTHOR;
    static String TITLE_SORT_DURATION;
    static String TITLE_SORT_FORDER;
    static String TITLE_SORT_SIZE;
    static String TITLE_SORT_TYPE;
    static String TITLE_SORT_PHOTO;
    static String TITLE_SORT_REFRESH;
    static String TITLE_SORT_DEVICES;
    /**
     * Last string returned by getTitleStr; music, video, document and the photo fallback use it as
     * the search title.
     */
    private String mCurTitleStr="";
    /**
     * Pixel sizes read from dimension resources and applied with COMPLEX_UNIT_PX, so they are not
     * scaled a second time.
     */
    private  int mTitleNameSizeHome;
    private  int mTitleNameSizeOther;
    private  int mMenuMarginRight;
    
    /**
     * Content menu that the setting button shows away from the home screen; it is rebuilt on every
     * content/editor title call.
     */
    private PopMenu mPopMenu;
    /**
     * At most one of the add-file and transfer menus is kept, because each init method nulls the
     * other pair.
     */
    private PopMenu mAddFilePopMenu;
    private PopMenu mTransferPopMenu;
    
    private TransferMenuListener mTransferMenuListener;
    private AddFileMenuListener mAddFileMenuListener;
    private TitleMultiListener mMultiListener;
    private CheckBox mFileSelectBx;
    /**
     * Select-all state kept here instead of read from the checkbox; it is flipped on each checkbox
     * click.
     */
    private boolean mChecked;
    private ImageView mMenuBtn;
    private ImageView mMenuNotify;
    private ImageView mSearchBtn;
    private ImageView mUpLoadBtn;
    private ImageView mSettingBtn;
    private TextView mClearLogTxv;
    private Spinner mLeftSpinner;
    private TextView mLeftTxv;
    private TextView mLeftHomeTxv;
    private View mLeftHomeLayout;
    private SpinnerItemSelectedListener mSpinnerItemSelectedListener;
    private View mNotifyView;
    private GobackListener mGobackListener;
    private SearchListener mSearchListener;
	/**
	 * True makes the upload button start goUploadAct; false makes it open the add-file or transfer
	 * drop-down. The init*Menu methods set it false, and the content and home titles set it back
	 * to true.
	 */
	private boolean isUpLoad=true;
    /**
     * The common_title_bar inside the view given to initView, exposed through getBaseView.
     */
    private View mBaseView;
    
    private TitleManager(){}
    
    public static TitleManager getInstance(){
        return titleManager;
    }  
    
    public View getBaseView(){
    	return mBaseView;
    }
    
    
    /**
     * Takes mContext from the given view, loads sizes and strings, and looks up every title view;
     * the listener calls below throw if the layout lacks one of the ids. A later call rebinds the
     * singleton to the new layout.
     */
    public void initView(View baseView){
    	mContext=baseView.getContext();
		Resources resource=mContext.getResources();
		initStr(resource);
		mTitleNameSizeHome=resource.getDimensionPixelSize(R.dimen.home_title_name_server_size);
		mTitleNameSizeOther=resource.getDimensionPixelSize(R.dimen.title_name_other_size);
		mMenuMarginRight=resource.getDimensionPixelSize(R.dimen.title_menu_margin_right);
		LogUtil.d(TAG, "mTitleNameSizeHome = "+mTitleNameSizeHome+" mTitleNameSizeOther="+mTitleNameSizeOther+" "+resource.getDimension(R.dimen.title_name_server_size)+" mMenuMarginRight="+mMenuMarginRight);
				
    	mMenuBtn = (ImageView)baseView.findViewById(R.id.common_back_btn);
		mLeftSpinner = (Spinner) baseView.findViewById(R.id.title_spinner);
		mLeftTxv= (TextView) baseView.findViewById(R.id.common_title);
		mLeftHomeLayout= baseView.findViewById(R.id.home_common_title_layout);
		mLeftHomeTxv= (TextView) baseView.findViewById(R.id.home_common_title_second);
    	mLeftTxv = (TextView) baseView.findViewById(R.id.common_title);
    	mNotifyView = baseView.findViewById(R.id.title_file_changed_notify);
		mMenuNotify = (ImageView)baseView.findViewById(R.id.notify_view);
		mSearchBtn = (ImageView)baseView.findViewById(R.id.title_search_btn);
		mUpLoadBtn = (ImageView)baseView.findViewById(R.id.title_upload_btn);
		mSettingBtn = (ImageView)baseView.findViewById(R.id.title_setting_btn);
		mClearLogTxv=(TextView)baseView.findViewById(R.id.tv_clear_log);
		
    	mFileSelectBx = (CheckBox)baseView.findViewById(R.id.cb_title_file_select);

		// Only these five controls route to onClick; the text action and the spinner get their own
		// listeners in the show methods.
		mMenuBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mUpLoadBtn.setOnClickListener(this);
		mFileSelectBx.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);

		mBaseView= baseView.findViewById(R.id.common_title_bar);
		
		// When this branch runs, it sets the bar's top margin to the status bar height; it assumes
		// the bar sits in a LinearLayout, otherwise the cast throws ClassCastException.
		if (Build.VERSION.SDK_INT >= 1000) {
	         
	         int titleHeight = ScreenUtils.getStatusHeight(mContext);

	   		 View titleBar = baseView.findViewById(R.id.common_title_bar);
	   		 titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 
	   				 titleBar.getPaddingRight(), titleBar.getPaddingBottom());
	   		 LogUtil.d(TAG, "statusHeight = " + titleHeight);
			 
	   		 // push the title bar below the status bar
	   		 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)  titleBar.getLayoutParams();
	   		layoutParams.topMargin=titleHeight;
	   		titleBar.setLayoutParams(layoutParams);
	         
	    }
    }
    
    /**
     * Stores the sort labels in static fields that other classes in the package can read; they are
     * reloaded on each initView from that context's resources.
     */
    private void initStr(Resources resource){
    	TITLE_SORT_NAME=resource.getString(R.string.common_sort_name);
    	TITLE_SORT_DATE_CREATE=resource.getString(R.string.common_sort_date_create);
    	TITLE_SORT_DATE_MODIFY=resource.getString(R.string.common_sort_date_modify);
    	TITLE_SORT_ALBUM=resource.getString(R.string.common_sort_album);
    	TITLE_SORT_AUTHOR=resource.getString(R.string.common_sort_singer);
    	TITLE_SORT_DURATION=resource.getString(R.string.common_sort_duration);
    	TITLE_SORT_FORDER=resource.getString(R.string.common_sort_folder);
    	TITLE_SORT_SIZE=resource.getString(R.string.common_sort_size);
    	TITLE_SORT_TYPE=resource.getString(R.string.common_sort_type);
    	TITLE_SORT_PHOTO=resource.getString(R.string.common_sort_photo);
    	TITLE_SORT_REFRESH=resource.getString(R.string.common_button_refresh);
        TITLE_SORT_DEVICES=resource.getString(R.string.common_sort_device);
    }

    public void initGobackListener(GobackListener listener){
    	this.mGobackListener=listener;
    }
    
    public void initSearchListener(SearchListener listener){
    	mSearchListener=listener;
    }
    
    
    /**
     * Asks the listener for the screen flag, shows that screen's title and the three right
     * buttons, then builds a fresh content PopMenu from initMenu. Example: initContentTitle
     * returns TITLE_FLAG_MUSIC (2), so the title is common_title_music and search later opens
     * SearchFilesActivity with MUSIC_TYPE.
     */
    public void showContentTitle(final TitleMenuListener titleMenuListener){
    	isUpLoad=true;
    	CURENT_TITLE_FLAG=titleMenuListener.initContentTitle();
    	LogUtil.d(TAG, "showContentTitle"+" CURENT_TITLE_FLAG="+CURENT_TITLE_FLAG);
    	mMenuBtn.setVisibility(View.VISIBLE);
    	mMenuBtn.setImageResource(R.drawable.ic_title_back);

		mFileSelectBx.setVisibility(View.GONE);
    	showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
    	showRightButton();
    	
    	// Content screens use the plus icon; showHomeTitle switches back to the plain upload icon.
    	mUpLoadBtn.setImageResource(R.drawable.ic_title_upload_plus);
    	mSettingBtn.setImageResource(R.drawable.ic_title_showtype_menu);
    	
    	String[] showMenu =titleMenuListener.initMenu();
    	mPopMenu=new PopMenu(mContext,titleMenuListener,isUpLoad);
    	mPopMenu.clearItems();
    	mPopMenu.addItems(showMenu);    	
    }
    
    /**
     * Same flag and menu setup as showContentTitle, but only the upload button stays visible; the
     * content menu it builds is reachable only if setSettingButtonVisitble(true) shows the setting
     * button. It also stores the listener that showLeftSpinner's selections report to.
     */
    public void showEditorTitle(TitleMenuListener titleMenuListener,SpinnerItemSelectedListener mSpinnerItemSelectedListener){
    	isUpLoad=true;
    	CURENT_TITLE_FLAG=titleMenuListener.initContentTitle();

    	// The parameter shadows the field, so this.mSpinnerItemSelectedListener is needed to store
    	// it.
    	this.mSpinnerItemSelectedListener=mSpinnerItemSelectedListener;
    	mMenuBtn.setVisibility(View.VISIBLE);
    	mMenuBtn.setImageResource(R.drawable.ic_title_back);
    	showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
    	
    	onlyShowUploadButton();
    	mUpLoadBtn.setImageResource(R.drawable.ic_title_upload_plus);
    	
    	String[] showMenu =titleMenuListener.initMenu();
    	mPopMenu=new PopMenu(mContext,titleMenuListener,isUpLoad);
    	mPopMenu.clearItems();
    	mPopMenu.addItems(showMenu);    	
    }

    /**
     * Like showContentTitle, but it never touches the left widgets, so the left side keeps
     * whatever a previous call, showLeftSpinner or changeTitle put there.
     */
    public void showOtherContentTitle(TitleMenuListener titleMenuListener,SpinnerItemSelectedListener mSpinnerItemSelectedListener){
    	isUpLoad=true;
    	CURENT_TITLE_FLAG=titleMenuListener.initContentTitle();

    	this.mSpinnerItemSelectedListener=mSpinnerItemSelectedListener;
    	mMenuBtn.setVisibility(View.VISIBLE);
    	mMenuBtn.setImageResource(R.drawable.ic_title_back);
    	
    	showRightButton();
    	mUpLoadBtn.setImageResource(R.drawable.ic_title_upload_plus);
    	mSettingBtn.setImageResource(R.drawable.ic_title_showtype_menu);
    	
    	String[] showMenu =titleMenuListener.initMenu();
    	mPopMenu=new PopMenu(mContext,titleMenuListener,isUpLoad);
    	mPopMenu.clearItems();
    	mPopMenu.addItems(showMenu);    	
    }
    
    /**
     * Puts the upload button into drop-down mode for add-file actions; clearing the transfer pair
     * makes onClick take the add-file branch.
     */
    public void initAddFileMenu(AddFileMenuListener addFileMenuListener){
    	mTransferMenuListener=null;
    	mTransferPopMenu=null;
    	mAddFileMenuListener=addFileMenuListener;
    	isUpLoad=false;
    	mAddFilePopMenu=new PopMenu(mContext,mAddFileMenuListener,isUpLoad);
    }

    /**
     * Mirror of initAddFileMenu: it clears the add-file pair so onClick takes the transfer branch.
     */
    public void initTransferListMenu(TransferMenuListener transferMenuListener){
    	mAddFileMenuListener=null;
    	mAddFilePopMenu=null;
    	mTransferMenuListener=transferMenuListener;
    	isUpLoad=false;
    	mTransferPopMenu=new PopMenu(mContext,mTransferMenuListener,isUpLoad);
    }
    
    /**
     * Replaces the right buttons with the text action, whose clicks bypass onClick and go straight
     * to the given listener. A null message keeps the text view's previous text until
     * setRightTextViewMessage sets one.
     */
    public void showRecentDeviceTitle(final TitleTextViewListener listener){
    	CURENT_TITLE_FLAG=TITLE_FLAG_RECENT;
    	mMenuBtn.setVisibility(View.VISIBLE);
    	mMenuBtn.setImageResource(R.drawable.ic_title_back);
    	showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
    	showRightTextView(null);
    	mClearLogTxv.setClickable(true);
    	mClearLogTxv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClicked(v);
			}
		});
	}


    /**
     * Greys out the text action; setClickable(true) in the show methods does not override a
     * disabled state.
     */
    public void setRightTextViewEnable(boolean isClickable ){
    	mClearLogTxv.setEnabled(isClickable);
    }

    /**
     * Sets the upload icon to "more", but showRightTextView has just hidden that button. For it to
     * open the transfer menu, setUpLoadButtonVisitble(true) must show it and initTransferListMenu
     * must have set isUpLoad false.
     */
    public void showTransferListTitle(final TitleTextViewListener listener){
    	CURENT_TITLE_FLAG=TITLE_FLAG_TRANSFER_LIST;
    	mMenuBtn.setVisibility(View.VISIBLE);
    	mMenuBtn.setImageResource(R.drawable.ic_title_back);
    	showLeftTxv(getTitleStr(CURENT_TITLE_FLAG));
    	
    	showRightTextView(null);
    	mUpLoadBtn.setImageResource(R.drawable.ic_menu_more);
    	mClearLogTxv.setClickable(true);
    	mClearLogTxv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClicked(v);
			}
		});
	}
    /**
     * Takes a string resource id, while showRightTextView takes a literal string.
     */
    public void setRightTextViewMessage(int messageRsId ){
    	mClearLogTxv.setText(messageRsId);
    }
    
    /**
     * The home layout uses the larger home text size, and the menu icon replaces back; on this
     * flag the back button calls HomeActivity.scrollLeftMenu and the setting button opens
     * SettingActivity.
     */
    public void showHomeTitle(String serverName){
    	CURENT_TITLE_FLAG=TITLE_FLAG_HOME;
    	mMenuBtn.setVisibility(View.VISIBLE);
    	mMenuBtn.setImageResource(R.drawable.ic_title_menu);
    	isUpLoad=true;
    	
    	showLeftHomeTxv(serverName);
    	showNotifyView(false);
    	showRightButton();
    	
    	mUpLoadBtn.setImageResource(R.drawable.ic_title_upload);
    	mSettingBtn.setImageResource(R.drawable.ic_title_setting);

    }

    /**
     * Guarded by isMulti, so a repeat call while already in multi-select keeps the first listener
     * and checked state. It leaves CURENT_TITLE_FLAG alone, so the screen's flag still applies
     * after exiting.
     */
    public void showMutilTitle(TitleMultiListener listener){
    	LogUtil.d(TAG, "showMutlTitle "+mFileSelectBx.getVisibility()+" mContext="+mContext);
    	if(!isMulti()){
    		mMultiListener=listener;
        	mChecked=false;
        	mMenuBtn.setVisibility(View.VISIBLE);
        	mMenuBtn.setImageResource(R.drawable.ic_title_back);
        	showLeftTxv(mContext.getString(R.string.common_title_multiselect));
        	showRightCheckbox();
    	}
    }
    
    /**
     * Replaces this manager as the upload button's listener, so onClick's upload branch stops
     * running for that button until initView binds it again.
     */
    public void setUpLoadBtnClickListener(View.OnClickListener clickListener) {
    	mUpLoadBtn.setOnClickListener(clickListener);
    }

    public void changeTitle(String title){
    	LogUtil.d(TAG, "changeTitle title="+title);
    	showLeftTxv(title);
    }
    
    /**
     * Exactly one left widget is meant to be visible; this hides the spinner and home layout and
     * shows the plain title.
     */
    private void showLeftTxv(String title){
    	mLeftSpinner.setVisibility(View.GONE);
    	mLeftHomeLayout.setVisibility(View.GONE);
    	mLeftTxv.setVisibility(View.VISIBLE);
    	mLeftTxv.setText(title);
    	mLeftTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleNameSizeOther);
    }

    private void showLeftHomeTxv(String title){
    	mLeftSpinner.setVisibility(View.GONE);

    	mLeftHomeLayout.setVisibility(View.VISIBLE);
    	mLeftTxv.setVisibility(View.GONE);
    	mLeftHomeTxv.setText(title);
    	mLeftHomeTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleNameSizeHome);
    }

    
    /**
     * Null checks keep these calls harmless if the layout lacks the view.
     */
    public void showNotifyView(boolean isNeed){
    	if(mNotifyView!=null){
    		mNotifyView.setVisibility(isNeed?View.VISIBLE:View.GONE);
    	}
    }
    
    public void showMenuNotifyView(boolean isNeed){
    	if(mMenuNotify!=null){
    		mMenuNotify.setVisibility(isNeed?View.VISIBLE:View.GONE);
    	}
    }
    
    
    
    /**
     * A single entry shows as plain text; two or more show the spinner. The adapter is set in both
     * cases, and the last entry is preselected. Example: for ["All","Docs","Work"], picking index
     * 0 reports onSelectedSpinnerItem(0), while picking 2 (the current one) reports nothing.
     */
    public void showLeftSpinner(final String[] showTitle){
    	mLeftHomeLayout.setVisibility(View.GONE);
    	
    	if(showTitle.length==1){
    		mLeftTxv.setText(showTitle[0]);
    		mLeftTxv.setVisibility(View.VISIBLE);
    		mLeftSpinner.setVisibility(View.GONE);
    	}else{
    		mLeftTxv.setVisibility(View.GONE);
    		mLeftSpinner.setVisibility(View.VISIBLE);
    	}
    	//show spinner
    	SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(
				mContext, R.layout.common_title_spinner_item,showTitle);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mLeftSpinner.setAdapter(adapter);
		// the previous entries' listener must not see this selection
		mLeftSpinner.setOnItemSelectedListener(null);
		mLeftSpinner.setSelection(showTitle.length-1);

		mLeftSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if(mSpinnerItemSelectedListener!=null){
							// The last entry is the current level, so selecting it again is
							// ignored.
							if(position!=showTitle.length-1){
								mSpinnerItemSelectedListener.onSelectedSpinnerItem(position);
								LogUtil.d(TAG, "onItemSelected position= "+position);
							}						
						}
				
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						LogUtil.d(TAG, "onNothingSelected");
					}
				});
		
    }

    /**
     * Moves the spinner back to its last entry, the one showLeftSpinner preselects; the visibility
     * and count>0 checks keep the index at 0 or more.
     */
    public void resetSpinnerSelection(){
		if (mLeftSpinner!=null && mLeftSpinner.getVisibility()==View.VISIBLE
				&& mLeftSpinner.getAdapter()!=null && mLeftSpinner.getAdapter().getCount()>0){
			mLeftSpinner.setSelection(mLeftSpinner.getAdapter().getCount()-1);
		}
    	
    }
    
    /**
     * Hiding the checkbox here also ends multi-select as far as isMulti is concerned.
     */
    private void showRightButton(){
    	mSettingBtn.setVisibility(View.VISIBLE);
    	mUpLoadBtn.setVisibility(View.VISIBLE);
    	mSearchBtn.setVisibility(View.VISIBLE);  
    	mClearLogTxv.setVisibility(View.GONE);
    	mFileSelectBx.setVisibility(View.GONE);

    }

    private void onlyShowUploadButton(){
    	mSettingBtn.setVisibility(View.GONE);
    	mUpLoadBtn.setVisibility(View.VISIBLE);
    	mSearchBtn.setVisibility(View.GONE);
    	mClearLogTxv.setVisibility(View.GONE);
    	mFileSelectBx.setVisibility(View.GONE);

    }

    public void onlyShowSearchButton(){
    	mSettingBtn.setVisibility(View.GONE);
    	mUpLoadBtn.setVisibility(View.GONE);
    	mSearchBtn.setVisibility(View.VISIBLE);	
    	mClearLogTxv.setVisibility(View.GONE);
    	mFileSelectBx.setVisibility(View.GONE);

    }
    
    public void setVisibilitySearchButton(boolean isNeed){
    	mSearchBtn.setVisibility(isNeed?View.VISIBLE:View.GONE);
    }
    
    
    /**
     * A null message leaves the text view's current text unchanged.
     */
    private void showRightTextView(String message){
    	mSearchBtn.setVisibility(View.GONE);
    	mUpLoadBtn.setVisibility(View.GONE);
    	mSettingBtn.setVisibility(View.GONE);
    	mFileSelectBx.setVisibility(View.GONE);
    	mClearLogTxv.setVisibility(View.VISIBLE);
    	if(message!=null){
    		mClearLogTxv.setText(message);
    	}
    	
    }

    
    /**
     * The checkbox is unchecked on entry, while mChecked is reset separately by showMutilTitle.
     */
    private void showRightCheckbox(){
    	mSearchBtn.setVisibility(View.GONE);
    	mUpLoadBtn.setVisibility(View.GONE);
    	mSettingBtn.setVisibility(View.GONE);
    	mClearLogTxv.setVisibility(View.GONE);
    	mFileSelectBx.setVisibility(View.VISIBLE);
    	mFileSelectBx.setChecked(false);

    }
    
    /**
     * Multi-select has no flag of its own: it is on exactly while the checkbox is visible, so any
     * method that hides the checkbox ends it.
     */
    public boolean isMulti(){
    	return (mFileSelectBx.getVisibility()==View.VISIBLE);
    	
    }

    /**
     * Only notifies the listener; the title views are not changed here.
     */
    public void exitMulti(){
    	if(mMultiListener!=null){
    		mMultiListener.exitMulti();
    	}
    }
    @Override
    public void onClick(View v) {
    	int clickId = v.getId();
    	LogUtil.d(TAG, "onclick -- "+"clickId="+clickId+" "+v.getContext());
        switch (clickId) {
            case R.id.common_back_btn:
            	// In multi-select the back button leaves that mode instead of navigating.
            	if(isMulti()){
            		exitMulti();
            	}else{
					// On the home screen the back slot carries the menu icon, so it calls
					// HomeActivity.scrollLeftMenu and never goBack.
					if (mContext instanceof HomeActivity
							&& CURENT_TITLE_FLAG == TITLE_FLAG_HOME)
						((HomeActivity) mContext).scrollLeftMenu();
                    LogUtil.d("TitleBack", "onclick CURENT_TITLE_FLAG="+CURENT_TITLE_FLAG+" mGobackListener = "+mGobackListener);
            		if(CURENT_TITLE_FLAG!=TITLE_FLAG_HOME && mGobackListener!=null){
            			mGobackListener.goBack();
            		}
            	}
                 break;
            case R.id.title_search_btn:

            	// Flags not listed below (recent, transfer list, copy/move path) leave mIntent
            	// null, so no activity starts.
            	Intent mIntent =null;
            	switch(CURENT_TITLE_FLAG){
            	case TITLE_FLAG_HOME:
            	case TITLE_FLAG_MYBACKUP:
            	case TITLE_FLAG_ALLFILES:
					// "ROOT" and an empty title are used only when no SearchListener is
					// registered; the listener's values replace both.
					String mSearchTargetDir = "ROOT";
					String mSearchTitle = "";
            		if (mSearchListener != null) {
						mSearchTargetDir = mSearchListener
								.initSearchTargetDir();
						mSearchTitle = mSearchListener.initSearchTitle();
					}
					 mIntent = SearchFilesActivity.getIntent(mContext,
							mSearchTargetDir, mSearchTitle);
                    break;
				case TITLE_FLAG_PHOTO:
					String mSearchPhotoTargetDir = "ROOT";
					String mSearchPhotoTitle = "";
					if (mSearchListener != null) {
						mSearchPhotoTargetDir = mSearchListener
								.initSearchTargetDir();
						mSearchPhotoTitle = mSearchListener.initSearchTitle();
					}
					LogUtil.d("Search", "photoTargetDir = "+mSearchPhotoTargetDir+" photoSearchTitle="+mSearchPhotoTitle);
					// If the listener's directory is empty, the search falls back to a type search
					// by PICTRUE_TYPE. Example: "" gives a type search, while any non-empty path
					// gives a directory search.
					if (!TextUtils.isEmpty(mSearchPhotoTargetDir)) {
						mIntent = SearchFilesActivity.getIntent(mContext,
								mSearchPhotoTargetDir, mSearchPhotoTitle);
					} else {
						mIntent = SearchFilesActivity.getIntent(mContext,
								FileInfo.PICTRUE_TYPE,
								mCurTitleStr);
					}
					break;
				case TITLE_FLAG_MUSIC:
					mIntent = SearchFilesActivity.getIntent(mContext,
							FileInfo.MUSIC_TYPE, mCurTitleStr);
					break;
				case TITLE_FLAG_VIDEO:
					mIntent = SearchFilesActivity.getIntent(mContext,
							FileInfo.VIDEO_TYPE, mCurTitleStr);
					break;
				case TITLE_FLAG_DOCUMENT:
					mIntent = SearchFilesActivity.getIntent(mContext,
							FileInfo.DOCUMENT_TYPE, mCurTitleStr);
					break;
				case TITLE_FLAG_MY_DOWNLOAD:
					// The default directory is on local external storage and opens
					// SearchLocalFilesActivity; a registered SearchListener overrides both the
					// directory and the title.
					String mMydownloadSearchTargetDir =Environment.getExternalStorageDirectory()
							.getAbsolutePath()+"/LiveStorage/download";
					String mMyDwonloadSearchTitle = getTitleStr(TITLE_FLAG_MY_DOWNLOAD);
            		if (mSearchListener != null) {
						mMydownloadSearchTargetDir = mSearchListener
								.initSearchTargetDir();
						mMyDwonloadSearchTitle = mSearchListener.initSearchTitle();
					}
					mIntent = SearchLocalFilesActivity.getIntent(mContext,mMydownloadSearchTargetDir,
							mMyDwonloadSearchTitle);
            		
            		break;
            	}

                if(mIntent!=null){
                	mContext.startActivity(mIntent);
                }
            	
            	break;
            case R.id.title_upload_btn:
            	if(isUpLoad){
                    goUploadAct();
            	}else{
                    // The menu is rebuilt and refilled on every click so it shows the listener's
                    // current items; the add-file branch wins if both pairs are set.
                    if(mAddFilePopMenu!=null || mTransferPopMenu!= null){	
                    	if(mAddFileMenuListener!=null && mAddFilePopMenu!=null){
                    		mAddFilePopMenu=new PopMenu(mContext,mAddFileMenuListener,isUpLoad);
                    		String[] showMenu =mAddFileMenuListener.initAddFileMenu();
                    		mAddFilePopMenu.clearItems();
                    		mAddFilePopMenu.addItems(showMenu);
                    		mAddFilePopMenu.showAsDropDown(v);
                    	}else if(mTransferMenuListener!=null && mTransferPopMenu!=null){
                    		mTransferPopMenu=new PopMenu(mContext,mTransferMenuListener,isUpLoad);
                    		String[] showMenu =mTransferMenuListener.initTransferMenu();
                    		mTransferPopMenu.clearItems();
                    		mTransferPopMenu.addItems(showMenu);
                    		mTransferPopMenu.showAsDropDown(v);
                    	}
                    }
            	}

            	break;
            case R.id.title_setting_btn:
            	// Home opens settings; other screens show the content menu offset by
            	// mMenuMarginRight, and nothing happens if it has not been built.
            	if(CURENT_TITLE_FLAG==TITLE_FLAG_HOME){
           			 Intent intent =new Intent(mContext,SettingActivity.class);
           			 mContext.startActivity(intent);
            	}else if(mPopMenu!=null){
            		mPopMenu.showAsDropDown(v,mMenuMarginRight);
            	}
            	break;
            case R.id.cb_title_file_select:
            	// Flips the flag and reports it; setCheckBoxState lets the listener push a state
            	// back into both the flag and the checkbox.
            	mChecked
            	=!mChecked;
            	if(mMultiListener!=null){
            		mMultiListener.selectMutilCheckbox(mChecked);
            	}
            	break;
        }

	}

	public void setCheckBoxState(boolean checked) {
		mChecked = checked;
		mFileSelectBx.setChecked(mChecked);
	}
    
	public void setUpLoadButtonEnable(boolean isClickable ){
		mUpLoadBtn.setEnabled(isClickable);
	}
	
	
	/**
	 * Hiding the button also dismisses any open drop-down so that it does not stay anchored to a
	 * hidden view.
	 */
	public void setUpLoadButtonVisitble(boolean isVisibility ){
		mUpLoadBtn.setVisibility(isVisibility?View.VISIBLE:View.GONE);
		if(!isVisibility){
			if(mAddFilePopMenu!=null){
				mAddFilePopMenu.dismiss();
			}
			if(mTransferPopMenu!=null){
				mTransferPopMenu.dismiss();
			}
		}
	}
	public void setSettingButtonVisitble(boolean isVisibility ){
		mSettingBtn.setVisibility(isVisibility?View.VISIBLE:View.GONE);
	}
      
	/**
	 * Photo, music, video and document screens open SelectUploadActivity with a tabIndex extra. A
	 * photo screen with a non-empty target directory also passes uploadMode and uploadPath. Every
	 * other flag switches to SelectTypeActivity with an empty bundle.
	 */
	private void goUploadAct(){
		Intent intent = new Intent(mContext,SelectUploadActivity.class);
        Bundle mBundle = new Bundle();
		switch (CURENT_TITLE_FLAG) {
		case TITLE_FLAG_PHOTO:
			String photoTargetDir = "ROOT";
			if (mSearchListener != null) {
				photoTargetDir = mSearchListener
						.initSearchTargetDir();
			}
			LogUtil.d("Search", "goUploadAct = "+photoTargetDir);
			if (!TextUtils.isEmpty(photoTargetDir)) {
				mBundle.putInt("tabIndex", 0);
				mBundle.putInt("uploadMode", 2);
				mBundle.putString("uploadPath", photoTargetDir);
			} else {
				mBundle.putInt("tabIndex",
						0);
			}
			break;
		case TITLE_FLAG_MUSIC:
			mBundle.putInt("tabIndex",
					16);
			break;
		case TITLE_FLAG_VIDEO:
			mBundle.putInt("tabIndex",
					32);
			break;
		case TITLE_FLAG_DOCUMENT:
			mBundle.putInt("tabIndex",
					48);
			break;
					
		default:
			intent = new Intent(mContext, SelectTypeActivity.class);
			break;
		}
		intent.putExtras(mBundle);
		mContext.startActivity(intent);
    }

    /**
     * Besides returning the title, this records it in mCurTitleStr; an unknown flag returns "" and
     * clears that field too. It needs mContext, so initView must have run.
     */
    public String getTitleStr(int titleFlag){
    	String titleStr="";
    	switch(titleFlag){
	        case TITLE_FLAG_HOME:
	        	titleStr=mContext.getString(R.string.common_title_home);
	            break;
	        case TITLE_FLAG_PHOTO:
	        	titleStr=mContext.getString(R.string.common_title_picture);
	            break;
	        case TITLE_FLAG_MUSIC:
	        	titleStr=mContext.getString(R.string.common_title_music);
	            break;
	        case TITLE_FLAG_VIDEO:
	        	titleStr=mContext.getString(R.string.common_title_video);
	            break;
	        case TITLE_FLAG_RECENT:
	        	titleStr=mContext.getString(R.string.common_title_recent);
	            break;
	        case TITLE_FLAG_DOCUMENT:
	        	titleStr=mContext.getString(R.string.common_title_document);
	            break;
	        case TITLE_FLAG_MYBACKUP:
	        	titleStr=mContext.getString(R.string.common_title_mybackup);
	            break;
	        case TITLE_FLAG_ALLFILES:
	        	titleStr=mContext.getString(R.string.common_title_allfiles);
	            break;
            case TITLE_FLAG_TRANSFER_LIST:
                titleStr=mContext.getString(R.string.common_title_transferlist);
                break;
            case TITLE_FLAG_MY_DOWNLOAD:
            	titleStr=mContext.getString(R.string.common_title_mydownload);
            	break;
            case TITLE_FLAG_SELECT_COPY_PATH:
            	titleStr=mContext.getString(R.string.pastepage_title_chooseposition);
            	break;
            case TITLE_FLAG_SELECT_MOVE_PATH:
            	titleStr=mContext.getString(R.string.movepage_title_chooseposition);
            	break;
    	}
    	mCurTitleStr=titleStr;
    	return titleStr;
    }
    
    

    
    /**
     * initContentTitle's result becomes CURENT_TITLE_FLAG, so it should be one of the TITLE_FLAG
     * constants; initMenu supplies the items of the content PopMenu this listener is given to.
     */
    public interface TitleMenuListener{
        int initContentTitle();

        String[] initMenu();

        void onSelectedMenuItem(int position);
    }

    /**
     * initTransferMenu is called again on every upload-button click to refill the transfer
     * drop-down.
     */
    public interface TransferMenuListener{
        String[] initTransferMenu();

        void onSelectedTransferMenuItem(int position);
    }

    /**
     * initAddFileMenu is called again on every upload-button click to refill the add-file
     * drop-down.
     */
    public interface AddFileMenuListener{
        String[] initAddFileMenu();

        void onSelectedAddFileMenuItem(int position);
    }

    /**
     * exitMulti is called when back is pressed in multi-select; selectMutilCheckbox receives the
     * toggled select-all state.
     */
    public interface TitleMultiListener{
    	void exitMulti();
    	void selectMutilCheckbox(boolean isCheck);

    }
    
    /**
     * goBack runs only when not in multi-select and not on the home flag.
     */
    public interface GobackListener{
    	void goBack();
    }
    
    public interface TitleTextViewListener{
    	void onClicked(View v);
    	
    }
    
    /**
     * Receives the spinner position of any entry except the last.
     */
    public interface  SpinnerItemSelectedListener{
    	void onSelectedSpinnerItem(int index);
    }
    
    /**
     * Both values are read on search clicks, and initSearchTargetDir is also read by goUploadAct
     * on photo screens, where an empty result selects the type-based path.
     */
    public interface  SearchListener{
    	String initSearchTitle();
    	String initSearchTargetDir();
    }
    
}
