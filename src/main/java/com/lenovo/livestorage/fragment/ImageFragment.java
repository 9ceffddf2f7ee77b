/*
 * Photo-category content screen for BaseContentFragment: it supplies the file type, layout and
 * list ids, the sort menu and its flags, the title, and an ImageAdapter. It adds a back step that
 * leaves an opened album before the press reaches the host. It also logs client backup-info change
 * notices after passing them to the base class.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.adapter.ImageAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;

import java.util.List;

public class ImageFragment extends BaseContentFragment {
    public static String TAG = "HomeActivity";
    static final int FILE_TYPE = FileInfo.PICTRUE_TYPE;
    String[] mMenu = {TitleManager.TITLE_SORT_DATE_CREATE, TitleManager.TITLE_SORT_PHOTO, TitleManager.TITLE_SORT_NAME,
            TitleManager.TITLE_SORT_SIZE, TitleManager.TITLE_SORT_DEVICES, TitleManager.TITLE_SORT_REFRESH};
    // sort type for each menu entry, in menu order (refresh has none)
    int[] mMenuFlag = {2, 4, 8, 9, 1};
    
	public ImageFragment() {
	}
	
	public ImageFragment(int comefrom) {
		super(comefrom);
	}
	
    @Override
    int getLayoutViewResId() {
	    // Reuses the audio layout and list id, so both screens share one view structure.
	    return R.layout.audio_fragment;
    }

    @Override
    int getListViewResId() {
	    return R.id.audio_list;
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
        return TitleManager.TITLE_FLAG_PHOTO;
    }

    @Override
    BaseContentAdapter initAdapter(List<GroupInfo> groupInfoList,
            List<FileInfo> fileInfoList, BaseContentAdapter.AdapterToFragmentListener filesListener) {
		LogUtil.d("CrashError", "getActivity() = " + getActivity() + " mActivity="+mActivity);
    	// Like AudioFragment it passes null for the file list and uses the inherited listener and
    	// current SORT_TYPE, ignoring the last two parameters.
    	return new ImageAdapter(mActivity, groupInfoList,
                 null, mAdapterToFragmentListener, SORT_TYPE);
    }
    
    @Override
    public boolean onBackPressed() {
    	boolean handled = false;
    	// The base class gets the first chance; the album step runs only if it declines the press.
    	if (super.onBackPressed()) {
    		handled = true;
    	} else if (mAdapter instanceof ImageAdapter && ((ImageAdapter)mAdapter).mAlbumEntered) {
    		// leave the opened album and go back to the album overview
    		mTitleManager.changeTitle(mTitleManager.getTitleStr(TitleManager.CURENT_TITLE_FLAG));
    		((ImageAdapter)mAdapter).mAlbumEntered = false;
    		// Resets to 4, the flag paired with the photo menu entry (index 1), so the overview is
    		// shown in album order again.
    		SORT_TYPE = 4;
    		mAdapter.notifyDataSetChanged();
    		// Reloads after the flag and sort reset so the refreshed overview uses the new sort
    		// type.
    		reloadScene();
    		handled = true;
    	}
   		return handled;
   }
    
	@Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request){
		super.onClientBackupInfoChange(request);
		LogUtil.d("Notify", "ImageFragment -- clientBackupInfoChange "+this);		
	}
}
