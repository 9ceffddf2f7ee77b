/*
 * Shows the first step of choosing a paste or move destination inside FileEditorActivity: a list
 * of backup categories with their file counts. Clicking a row switches the host to the all-files
 * or my-backup tab. A GetNativeFileTypeDataRequest is sent as the view is built, and its reply
 * fills the adapter's count array. A bottom bar shows the number of pending files next to paste
 * and cancel.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.adapter.MyBackupListAdapter;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.request.GetNativeFileTypeDataRequest;
import com.lenovo.livestorage.view.ActionBottomBar;

import java.util.ArrayList;

public class FileEditorFragment extends BaseTitleBarFragment implements
		GetNativeFileTypeDataRequest.GetNativeFileTypeDataRequestListener {
	/**
	 * Cast in onAttach, so attaching to any host other than FileEditorActivity throws a
	 * ClassCastException.
	 */
	private FileEditorActivity mMainActivity;
	private ListView mListView;
	private MyBackupListAdapter myBackupListAdapter;
	public static final String BACKUP_NAME_KEY = "BACKUP_NAME";
	/**
	 * Row kinds stored as the tag on each row's icon; the item click compares the tag against
	 * these two values.
	 */
	public static final int MY_BACKUP_TYPE = 1;
	public static final int ALL_FILE_BACKUP_TYPE = 0;
	public int[] newBackupNumArray = new int[6];
	public int[] fileNumArray = new int[6];
	public int[] repcountLists;
	private static final int ACTION_PASTE_TAG = 5;
	private static final int ACTION_CANCEL_TAG = 6;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (FileEditorActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_backup_fragment, container, false);
		mListView = (ListView) v.findViewById(R.id.backup_list);
		initBottomBar(v);
		// Created with null data so the list is in place before the counts arrive; the request
		// below fills them later.
		myBackupListAdapter = new MyBackupListAdapter(getActivity(), null, null);
		mListView.setAdapter(myBackupListAdapter);
		startGetNativeFileTypeDataRequest();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView img = (ImageView) view
						.findViewById(R.id.backup_item_img);
				// Unboxes the icon's tag, so every row's icon must carry an Integer tag; tags
				// other than 0 or 1 are ignored.
				int tag = (Integer) img.getTag();
				if (mMainActivity != null) {
					if (tag == ALL_FILE_BACKUP_TYPE) {
						mMainActivity.setChecked(R.id.all_files);
					} else if (tag == MY_BACKUP_TYPE) {
						mMainActivity.setChecked(R.id.backup);
					}
				}
			}
		});
		return v;
	}

	@Override
	void initTitle() {
		mTitleManager.showEditorTitle(new TitleManager.TitleMenuListener() {

			@Override
			public void onSelectedMenuItem(int position) {
				Toast.makeText(getActivity(), "audio position = " + position,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public String[] initMenu() {
				return new String[] { "CreateTime", "UploadTime", "Devices" };
			}

			@Override
			public int initContentTitle() {
				// Example: type 0 gives the copy-path title and any other type gives the move-path
				// title; without an editor host the my-backup title is used.
				if (mActivity != null
						&& mActivity instanceof FileEditorActivity) {
					int type = ((FileEditorActivity) mActivity).type;
					// copy (type 0) and move use different titles
					return type == 0 ? TitleManager.TITLE_FLAG_SELECT_COPY_PATH
							: TitleManager.TITLE_FLAG_SELECT_MOVE_PATH;
				}
				return TitleManager.TITLE_FLAG_MYBACKUP;
			}
		}, new TitleManager.SpinnerItemSelectedListener() {

			@Override
			public void onSelectedSpinnerItem(int position) {
			}
		});
		mTitleManager.setUpLoadButtonVisitble(false);
	}

	private void startGetNativeFileTypeDataRequest() {
		LogUtil.d("FileEditorFragment", "startGetNativeFileTypeDataRequest");
		GetNativeFileTypeDataRequest mGetNativeFileTypeDataRequest = new GetNativeFileTypeDataRequest(
				this);
		// reqFileType is set to 0 on every request.
		mGetNativeFileTypeDataRequest.reqFileType = 0;
		sendRequest(mGetNativeFileTypeDataRequest);
	}

	@Override
	public void onRequestError(RequestBase request) {

	}

	@Override
	public void onGetNativeFileTypeDataSuccess(
			GetNativeFileTypeDataRequest request) {
		if (request.repResult == 0) {
			repcountLists = request.repcountList;
			// Counts are applied only when exactly six arrive, matching the six-slot arrays; any
			// other length is ignored and the adapter keeps its old counts.
			if (repcountLists != null && repcountLists.length == 6) {
				myBackupListAdapter.fileNumArray = repcountLists;
				myBackupListAdapter.notifyDataSetChanged();
			}
			LogUtil.d("FileEditorFragment", "GetNativeFileTypeDataRequest ok");
		} else {
			LogUtil.d("FileEditorFragment", "GetNativeFileTypeDataRequest fail");
		}
	}

	private void initBottomBar(View v) {
		int count = 0;
		if (mActivity != null && mActivity instanceof FileEditorActivity) {
			ArrayList<FileInfo> mFileInfos = ((FileEditorActivity) mActivity).mFileInfos;
			if (mFileInfos != null) {
				count = mFileInfos.size();
			}
		}
		// Unlike AllClientFragment the bar is always set up here, and the count shows "(0)" when
		// the host list is missing.
		ActionBottomBar mBottomBar = (ActionBottomBar) v.findViewById(R.id.bottomBar);
		mBottomBar.addItem(ACTION_PASTE_TAG, "(" + count + ")",
				getString(R.string.common_button_paste), true,
				2);
		mBottomBar.addItem(ACTION_CANCEL_TAG, "("+ count + ")",getString(R.string.common_button_cancel),
				true, 2);
		mBottomBar.setEnableItems(ACTION_CANCEL_TAG);
		mBottomBar.setVisibility(View.VISIBLE);
		// Only the cancel tag is handled, by finishing the host activity.
		mBottomBar.setOnItemClickListener(new ActionBottomBar.OnItemClickListener() {

			@Override
			public void OnItemClick(Integer tag, View v) {
				switch (tag) {
				case ACTION_CANCEL_TAG:
					if (mActivity != null) {
						mActivity.finish();
					}
					break;

				default:
					break;
				}
			}
		});
	}
}
