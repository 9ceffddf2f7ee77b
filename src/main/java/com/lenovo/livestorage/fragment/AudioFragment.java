/*
 * Music-category content screen that feeds BaseContentFragment its file type, sort menu, matching
 * sort flags, title and an AudioAdapter. The base class drives loading and display, and this class
 * only supplies these values.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.adapter.AudioAdapter;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

public class AudioFragment extends BaseContentFragment {
	public static String TAG = "HomeActivity";
    static final int FILE_TYPE = FileInfo.MUSIC_TYPE;
	String[] mMenu = {TitleManager.TITLE_SORT_DATE_CREATE, TitleManager.TITLE_SORT_NAME, TitleManager.TITLE_SORT_AUTHOR,
							TitleManager.TITLE_SORT_ALBUM, TitleManager.TITLE_SORT_DURATION, TitleManager.TITLE_SORT_SIZE,
							TitleManager.TITLE_SORT_FORDER, TitleManager.TITLE_SORT_DEVICES, TitleManager.TITLE_SORT_REFRESH};
	// sort type for each menu entry, in menu order (refresh has none)
	int[] mMenuFlag = {2, 8, 6, 5, 3, 9, 4, 1};
	/**
	 * The comefrom value is only forwarded to BaseContentFragment.
	 */
	public AudioFragment(int comefrom) {
		super(comefrom);
	}
	
	/**
	 * A public no-argument constructor lets Android recreate the fragment, for example after a
	 * configuration change.
	 */
	public AudioFragment(){
	}
	
	@Override
	int initFileType() {
		return FILE_TYPE;
	}
	
	@Override
	public int[] getMenuFlag() {
		return mMenuFlag;
	}
	
	@Override
	public String[] initMenu() {
		return mMenu;
	}
	
	@Override
	public int initContentTitle() {
		return TitleManager.TITLE_FLAG_MUSIC;
	}

	@Override
	BaseContentAdapter initAdapter(List<GroupInfo> groupInfoList,
			List<FileInfo> fileInfoList,
			BaseContentAdapter.AdapterToFragmentListener filesListener) {
		LogUtil.d("CrashError", "getActivity() = " + getActivity() + " mActivity=" + mActivity);
		// fileInfoList and filesListener are not used; the adapter gets null for files, the
		// inherited mAdapterToFragmentListener, and the current SORT_TYPE.
		return new AudioAdapter( mActivity,  groupInfoList,
		          null,  mAdapterToFragmentListener, SORT_TYPE);
	}
}
