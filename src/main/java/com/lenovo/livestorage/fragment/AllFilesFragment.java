/*
 * Lists a server folder in pages and lets the user browse, sort, select and create folders.
 * FileViewInteractionHub holds the current path and breadcrumb levels; onRefreshFileList asks the
 * server for the first page, and onServerFileGeted appends each page and requests the next while
 * pages come back full. At ROOT a local backup entry is put first and a client-info request fills
 * in its count. The fragment answers the hub's IFileInteractionListener queries from mFiles and
 * the adapter's selection set.
 */
package com.lenovo.livestorage.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.FileListAdapter;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.GetServerFileOnDirRequest;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileIconHelper;
import com.lenovo.livestorage.utils.FileSortHelper;
import com.lenovo.livestorage.utils.FileViewInteractionHub;
import com.lenovo.livestorage.utils.IFileInteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The server's folders from "ROOT" down (or from the intent extra root_directory). At ROOT the
 * first row leads to the clients' backups.
 */
public class AllFilesFragment extends BaseTitleBarFragment implements IFileInteractionListener,
		GetServerFileOnDirRequest.GetServerFileOnDirRequestListener,
		GetAllClientInfoRequest.GetAllClientInfoRequestListener, TitleManager.TitleMenuListener,
		TitleManager.TitleMultiListener, TitleManager.SpinnerItemSelectedListener,
		TitleManager.AddFileMenuListener {

	public interface SelectFilesCallback {
	}

	/**
	 * Page size sent with each request; a page this full triggers a request for the next one.
	 */
	private static final int PAGE_COUNT = 25;
	// sort modes in the order of the sort menu entries
	private int[] mSortModes = { 1, 0, 4, 3 };
	/**
	 * Sort code sent with every request; starts at 0 and changes only through the sort menu.
	 */
	private int mSortMode = 0;
	private View mRootView;
	private ListView mListView;
	private FileViewInteractionHub mHub;
	private FileIconHelper mFileIconHelper = new FileIconHelper();
	private FileListAdapter mAdapter;
	private List<FileInfo> mFiles = new ArrayList<FileInfo>();
	private ClientInfo mClientInfo;
	/**
	 * True inside FileEditorActivity, where the page picks a copy or move target instead of plain
	 * browsing.
	 */
	private boolean isEditorActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.all_files_fragment, container, false);
		isEditorActivity = mActivity instanceof FileEditorActivity;
		// The client comes from the host activity when it is a HomeActivity or FileEditorActivity,
		// otherwise from the application.
		if (mActivity instanceof HomeActivity)
			mClientInfo = ((HomeActivity) mActivity).clientInfo;
		else if (isEditorActivity)
			mClientInfo = ((FileEditorActivity) mActivity).clientInfo;
		else
			mClientInfo = LiveStorageApplication.getInstance().getClientInfo();
		mListView = (ListView) mRootView.findViewById(R.id.file_path_list);
		mHub = new FileViewInteractionHub(this, isEditorActivity, mClientInfo);
		String root = mActivity.getIntent().getStringExtra("root_directory");
		// Without the root_directory extra the hub starts at the literal path ROOT, which
		// onServerFileGeted and onGetAllClientInfoSuccess treat specially.
		mHub.setAllFileRootPath(root != null ? root : "ROOT", isEditorActivity);
		mHub.refreshFileList();
		return mRootView;
	}

	@Override
	public boolean onBackPressed() {
		// False when there is no hub or it has nothing to go back to, which leaves Back to the
		// activity.
		return mHub != null && mHub.onBackPressed();
	}

	@Override
	public void onRefreshFileList(String path) {
		if (mTitleManager != null) {
			// The breadcrumb spinner is redrawn from the hub's names before the new listing
			// arrives.
			mTitleManager.showLeftSpinner(mHub.getNameList());
		}
		requestFiles(path, 0);
		showProgress(true);
	}

	private void requestFiles(String path, int start) {
		GetServerFileOnDirRequest request = new GetServerFileOnDirRequest(this);
		request.reqSortMode = mSortMode;
		request.reqTargetDir = path;
		request.reqStartIndex = start;
		request.reqCount = PAGE_COUNT;
		sendRequest(request);
	}

	@Override
	public void onServerFileGeted(GetServerFileOnDirRequest request) {
		// Drops answers for a folder the user already left, e.g. a late page of /a after moving to
		// /b; such answers do not touch the progress spinner either.
		if (!request.reqTargetDir.equals(mHub.getCurrentPath()))
			return;
		showProgress(false);
		if (request.repResult != 0) {
			ToastUtils.showErrorDialog(mActivity);
			return;
		}
		// Start index 0 means a fresh listing, so the list and adapter are rebuilt; later pages
		// append to the same list.
		if (request.reqStartIndex == 0) {
			mFiles = new ArrayList<FileInfo>();
			if ("ROOT".equals(request.reqTargetDir)) {
				// The backup entry exists only here and has no path; its size is filled in later
				// by onGetAllClientInfoSuccess.
				FileInfo backup = new FileInfo();
				backup.fileType = FileInfo.FOLDER_TYPE;
				backup.fileName = getString(R.string.allfilepage_folder_homebackup);
				mFiles.add(backup);
				// its count is the clients' backups that it lists
				sendRequest(new GetAllClientInfoRequest(this));
			}
			mFiles.addAll(request.repFileInfoList);
			mAdapter = new FileListAdapter(mActivity, R.layout.file_browser_item, mFiles, mHub, mFileIconHelper,
					mClientInfo);
			mListView.setAdapter(mAdapter);
		} else {
			mFiles.addAll(request.repFileInfoList);
			mAdapter.notifyDataSetChanged();
		}
		// Paging trace: 60 files come as pages at 0 (25), 25 (25) and 50 (10), and the short page
		// ends the loop; exactly 50 files cost one more request that returns 0.
		if (request.repFileInfoList.size() >= PAGE_COUNT)
			requestFiles(request.reqTargetDir, request.reqStartIndex + PAGE_COUNT);
	}

	@Override
	public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) {
		// Applies the count only while still at ROOT with rows loaded, where index 0 is the backup
		// entry; its size holds the number of clients.
		if (request.repResult == 0 && "ROOT".equals(mHub.getCurrentPath()) && !mFiles.isEmpty()) {
			mFiles.get(0).size = request.repClientsInfo.size();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
		// Error code -4 gets the timeout toast; every other code gets the network-interrupt
		// message.
		if (request.errorCode == -4)
			ToastUtils.showTimeOutToast(mActivity);
		else
			ToastUtils.showShort(mActivity, R.string.common_error_network_interrupt);
	}

	@Override
	void initTitle() {
		// In the editor, the title bar's upload button creates a folder instead.
		if (isEditorActivity) {
			mTitleManager.showEditorTitle(this, this);
			mTitleManager.setUpLoadBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHub.onOperationCreateFolder();
				}
			});
		} else {
			mTitleManager.showOtherContentTitle(this, this);
			mTitleManager.initSearchListener(new TitleManager.SearchListener() {
				@Override
				public String initSearchTitle() {
					// The search is titled with the last breadcrumb name, the folder on screen.
					String[] names = mHub.getNameList();
					return names[names.length - 1];
				}

				@Override
				public String initSearchTargetDir() {
					return mHub.getCurrentPath();
				}
			});
		}
		mTitleManager.showLeftSpinner(mHub.getNameList());
		mTitleManager.initAddFileMenu(this);
	}

	@Override
	public int initContentTitle() {
		// In the editor, type 0 means copy and any other value move.
		if (isEditorActivity)
			return ((FileEditorActivity) mActivity).type == 0 ? TitleManager.TITLE_FLAG_SELECT_COPY_PATH
					: TitleManager.TITLE_FLAG_SELECT_MOVE_PATH;
		return TitleManager.TITLE_FLAG_ALLFILES;
	}

	@Override
	public String[] initMenu() {
		return new String[] { getString(R.string.common_sort_date_modify), getString(R.string.common_sort_name),
				getString(R.string.common_sort_size), getString(R.string.common_sort_type),
				getString(R.string.common_button_refresh) };
	}

	@Override
	public void onSelectedMenuItem(int position) {
		// Positions 0 to 3 map through mSortModes; position 4 (refresh) keeps the sort mode and
		// only reloads.
		if (position < mSortModes.length)
			mSortMode = mSortModes[position];
		mHub.refreshFileList();
	}

	@Override
	public String[] initAddFileMenu() {
		return new String[] { getString(R.string.common_menu_add_createfolder),
				getString(R.string.common_menu_add_uploadfile_here) };
	}

	@Override
	public void onSelectedAddFileMenuItem(int position) {
		// Entry 0 creates a folder; entry 1 opens the upload picker aimed at the current folder.
		if (position == 0) {
			mHub.onOperationCreateFolder();
		} else {
			Intent intent = new Intent(mActivity, SelectUploadActivity.class);
			intent.putExtra("tabIndex", 64);
			intent.putExtra("uploadMode", 2);
			intent.putExtra("uploadPath", mHub.getCurrentPath());
			startActivity(intent);
		}
	}

	/** A breadcrumb level: goes back to that folder; the editor's first entry leaves for its list. */
	@Override
	public void onSelectedSpinnerItem(int position) {
		List<FileInfo> levels = mHub.getDirLevelList();
		if (isEditorActivity && position == 0) {
			((FileEditorActivity) mActivity).goFileEditorFragment();
		} else if (position < levels.size() - 1 && !TextUtils.isEmpty(levels.get(position).filePath)) {
			// Only levels before the last one that have a path are jumps; e.g. choosing 1 of
			// [ROOT, a, b] keeps [ROOT, a] and loads a. The copy matters because subList is only a
			// view of the old list.
			mHub.setDirLevelList(new ArrayList<FileInfo>(levels.subList(0, position + 1)));
			mHub.setCurrentPath(levels.get(position).filePath);
			mHub.refreshFileList();
		}
	}

	@Override
	public void exitMulti() {
		// Leaving multi-select goes through the same path as Back.
		onBackPressed();
	}

	@Override
	public void selectMutilCheckbox(boolean isCheck) {
		if (mAdapter != null) {
			mAdapter.allSelect(isCheck);
			mHub.updateBottombar();
		}
	}

	@Override
	public View getViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public Context getContext() {
		return mActivity;
	}

	@Override
	public void onDataChanged() {
		// notifyDataSetChanged must run on the UI thread, so it is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onPick(FileInfo f) {
	}

	@Override
	public boolean shouldShowOperationPane() {
		return true;
	}

	@Override
	public boolean onOperation(int id) {
		return false;
	}

	@Override
	public String getDisplayPath(String path) {
		return path;
	}

	@Override
	public String getRealPath(String displayPath) {
		return displayPath;
	}

	@Override
	public boolean onNavigation(String path) {
		return false;
	}

	@Override
	public boolean shouldHideMenu(int menu) {
		return false;
	}

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}

	@Override
	public FileInfo getItem(int pos) {
		// Out-of-range positions give null instead of an exception.
		return pos >= 0 && pos < mFiles.size() ? mFiles.get(pos) : null;
	}

	@Override
	public void sortCurrentList(FileSortHelper sort) {
		// Sorts only the pages already loaded, in place; the server is not asked again.
		Collections.sort(mFiles, sort.getComparator());
		onDataChanged();
	}

	@Override
	public List<FileInfo> getAllFiles() {
		return mFiles;
	}

	@Override
	public void addSingleFile(FileInfo file) {
		mFiles.add(file);
		onDataChanged();
	}

	@Override
	public int getItemCount() {
		return mFiles.size();
	}

	@Override
	public void runOnUiThread(Runnable r) {
		mActivity.runOnUiThread(r);
	}

	@Override
	public void rePlaceFragment(int id) {
		// Switches to the client list in either host activity; id is ignored.
		if (mActivity instanceof HomeActivity)
			((HomeActivity) mActivity).goAllClientFragment();
		else if (isEditorActivity)
			((FileEditorActivity) mActivity).goAllClientFragment();
	}

	@Override
	public void addOrRemoveSelected(int pos) {
		mAdapter.addOrRemoveSelected(pos);
		// The select-all box is checked only when every row is selected.
		mTitleManager.setCheckBoxState(getCheckFiles().size() == mFiles.size());
	}

	@Override
	public boolean isEdit() {
		return mAdapter != null && mAdapter.isEdit();
	}

	@Override
	public void setEdit(boolean edit) {
		if (mAdapter != null) {
			mAdapter.setEdit(edit);
			// Entering edit shows the multi-select title; leaving rebuilds the normal title.
			if (edit)
				mTitleManager.showMutilTitle(this);
			else
				initTitle();
		}
	}

	@Override
	public ArrayList<FileInfo> getCheckFiles() {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		if (mAdapter != null)
			for (int pos : new TreeSet<Integer>(mAdapter.getSelectedSet()))
				list.add(mFiles.get(pos));
		return list;
	}

	@Override
	public ArrayList<FileInfo> getCopyOrMoveFiles() {
		// Outside the editor there is nothing to copy or move: an empty list and type 0.
		return isEditorActivity ? ((FileEditorActivity) mActivity).mFileInfos : new ArrayList<FileInfo>();
	}

	@Override
	public int getCopyOrMoveType() {
		return isEditorActivity ? ((FileEditorActivity) mActivity).type : 0;
	}

	@Override
	public void finishActivity() {
		mActivity.finish();
	}
}
