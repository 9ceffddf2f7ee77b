/*
 * Sets up the shared content-browsing base class for video files. It supplies the sort and refresh
 * menu labels with a separate flag array, the video title flag, FileInfo.VIDEO_TYPE as the file
 * type, and a VideoAdapter for the loaded groups.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.adapter.VideoAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

public class VideoFragment extends BaseContentFragment {

     /**
      * Menu labels returned by initMenu: the sort choices followed by refresh.
      */
     String[] mMenu=new String[]{
             TitleManager.TITLE_SORT_DATE_CREATE,
             TitleManager.TITLE_SORT_NAME,
             TitleManager.TITLE_SORT_SIZE,
             TitleManager.TITLE_SORT_TYPE,
             TitleManager.TITLE_SORT_DURATION,
             TitleManager.TITLE_SORT_FORDER,
             TitleManager.TITLE_SORT_DEVICES,
             TitleManager.TITLE_SORT_REFRESH
             };
     /**
      * Flag array returned by getMenuFlag for the base class.
      */
     int[] mMenuFlag=new int[] {              
        2,
        8,
        9,
        7,
        3,
        4,
        1
       };
    
    public VideoFragment() {
    }
    
    /**
     * comefrom is handed unchanged to the base class constructor.
     */
    public VideoFragment(int comefrom) {
        super(comefrom);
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
        return TitleManager.TITLE_FLAG_VIDEO;
    }

    static final int FILE_TYPE = FileInfo.VIDEO_TYPE;

    @Override
    int initFileType() {
        return FILE_TYPE;
    }

    @Override
    BaseContentAdapter initAdapter(List<GroupInfo> groupInfoList, 
            List<FileInfo> fileInfoList, BaseContentAdapter.AdapterToFragmentListener filesListener) {
        LogUtil.d("CrashError", "getActivity() = "+getActivity() +" mActivity="+mActivity);
        // The adapter receives mActivity, the group list, the base class's
        // mAdapterToFragmentListener field and SORT_TYPE, with null in the file-list position.
        return new VideoAdapter(mActivity, groupInfoList, 
                null, mAdapterToFragmentListener, SORT_TYPE);
    }
}
