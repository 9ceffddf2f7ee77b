/*
 * Supplies the document tab's settings to BaseContentFragment: its file type, title flag, sort
 * menu, the sort type of each entry, and the adapter.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.adapter.AudioAdapter;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

/**
 * Document list, using file type 3.
 */
public class DocumentFragment extends BaseContentFragment {
	/**
	 * Menu labels for the title bar; entry i sorts by mMenuFlag[i].
	 */
	String[] mMenu = { TitleManager.TITLE_SORT_DATE_CREATE, TitleManager.TITLE_SORT_NAME,
			TitleManager.TITLE_SORT_SIZE, TitleManager.TITLE_SORT_TYPE, TitleManager.TITLE_SORT_FORDER,
			TitleManager.TITLE_SORT_DEVICES, TitleManager.TITLE_SORT_REFRESH };
	// sort type for each menu entry, in menu order (refresh has none)
	int[] mMenuFlag = { 2, 8, 9, 7, 4, 1 };

	@Override
	int initFileType() {
		return FileInfo.DOCUMENT_TYPE;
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
		return TitleManager.TITLE_FLAG_DOCUMENT;
	}

	@Override
	BaseContentAdapter initAdapter(List<GroupInfo> groupInfoList, List<FileInfo> fileInfoList,
			BaseContentAdapter.AdapterToFragmentListener listener) {
		// Shows documents through AudioAdapter, built from the group list with SORT_TYPE; null
		// goes in place of the file list.
		return new AudioAdapter(mActivity, groupInfoList, null, mAdapterToFragmentListener, SORT_TYPE);
	}
}
