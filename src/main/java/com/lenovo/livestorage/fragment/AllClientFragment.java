/*
 * Lists the backup clients known to the server and opens one client's backup view when its row is
 * tapped, working either inside HomeActivity or inside FileEditorActivity when picking a paste or
 * move target. The view starts a GetAllClientInfoRequest, and the success callback swaps the
 * returned list into the adapter. A client-deleted notice re-sends the same stored request to
 * refresh the list. isEditorActivity is set once on attach and decides the title, the spinner
 * entries, how spinner positions are read, and whether a paste/cancel bottom bar appears.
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

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.adapter.AllClientListAdapter;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.view.ActionBottomBar;

import java.util.ArrayList;
import java.util.List;

public class AllClientFragment extends BaseTitleBarFragment implements
		GetAllClientInfoRequest.GetAllClientInfoRequestListener, TitleManager.TitleMenuListener,
		TitleManager.SpinnerItemSelectedListener {
	public static final String BACKUP_NAME_KEY = "BACKUP_NAME";
	private ListView mListView;
	private Activity mActivity;
	private AllClientListAdapter mAllClientListAdapter;
	private GetAllClientInfoRequest mGetAllClientInfoRequest;
	/**
	 * Empty list handed to the adapter at creation; a successful response replaces the adapter's
	 * own reference, so this field keeps the initial empty list.
	 */
	private List<ClientInfo> repClientsInfo = new ArrayList<ClientInfo>();
	private boolean isFirst = true;
	/**
	 * True only when hosted by FileEditorActivity; onResume, initTitle and onSelectedSpinnerItem
	 * all branch on it.
	 */
	private boolean isEditorActivity = false;
    /**
     * Tags passed to the bottom bar; the click handler switches on them to tell the two buttons
     * apart.
     */
    private static final int ACTION_PASTE_TAG = 5; 
	private static final int ACTION_CANCEL_TAG = 6;

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so the editor check is done before the rest of the
		// lifecycle runs.
		mActivity = activity;
		if (mActivity instanceof FileEditorActivity) {
			isEditorActivity = true;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_all_client, null);
		mListView = (ListView) v.findViewById(R.id.all_client_list);
		initBottomBar(v);
		mAllClientListAdapter = new AllClientListAdapter(getActivity(),
				repClientsInfo);
		mListView.setAdapter(mAllClientListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView img = (ImageView) view
						.findViewById(R.id.iv_music_item_group_icon);
				// The ClientInfo is read from the tag on the row's icon, not from the adapter
				// position; a row with no tag logs and is ignored.
				ClientInfo clientInfo = (ClientInfo) img.getTag();
				if (clientInfo == null) {
					LogUtil.d("AllClientFragment", "clientInfo == null");
				} else {
					LogUtil.d("AllClientFragment",
							"clientid = " + clientInfo.id);
				}
				if (clientInfo != null && clientInfo.id != null
						&& mActivity != null) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).goMyBackMessageFragment(
								clientInfo.id, clientInfo, 1);
					} else if (mActivity instanceof FileEditorActivity) {
						((FileEditorActivity) mActivity).goMyBackMessageFragment(
								clientInfo.id, clientInfo, 1);
					}
				}
			}
		});
		// Kept in a field so onDeleteClientInfo can re-send this same request object.
		mGetAllClientInfoRequest = new GetAllClientInfoRequest(this);
		showProgress(true);
		sendRequest(mGetAllClientInfoRequest);
		LogUtil.d("glg", "AllClientFragment");
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isEditorActivity) {
			mTitleManager.showLeftSpinner(new String[] {
					mActivity.getString(R.string.common_title_allfiles),
					mActivity
							.getString(R.string.allfilepage_folder_homebackup) });
		} else {
			// Defaults to copy, so the copy title is used if the host is not a FileEditorActivity.
			boolean isCopy = true;
			if (mActivity != null && mActivity instanceof FileEditorActivity) {
				int type = ((FileEditorActivity) mActivity).type;
				// type 0 means copy, anything else means move
				if (type == 0) {
					isCopy = true;
				} else {
					isCopy = false;
				}
			}
			// In editor mode a leading "choose position" entry comes first, so "all files" sits at
			// index 1 instead of 0; onSelectedSpinnerItem depends on this order.
			mTitleManager
					.showLeftSpinner(new String[] {
							mActivity
									.getString(isCopy ? R.string.pastepage_title_chooseposition
											: R.string.movepage_title_chooseposition),
							mActivity.getString(R.string.common_title_allfiles),
							mActivity
									.getString(R.string.allfilepage_folder_homebackup) });
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
		// Only codes -1 (network interrupted) and -4 (timeout) show a toast; any other error just
		// hides the progress dialog.
		if (request.errorCode == -1) {
			ToastUtils.showShort(mActivity,
					R.string.common_error_network_interrupt);
		} else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(mActivity);
		}
	}

	@Override
	public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) {
		showProgress(false);
		// A repResult of 0 is treated as success; any other value is only logged and the list
		// stays as it was.
		if (request.repResult == 0) {
			// The adapter takes the request's list directly, and notifyDataSetChanged is called
			// only when that list is non-null.
			mAllClientListAdapter.repClientsInfo = request.repClientsInfo;
			if (mAllClientListAdapter.repClientsInfo != null) {
				for (ClientInfo mClientInfo : mAllClientListAdapter.repClientsInfo) {
					if (mClientInfo != null) {
						LogUtil.d("MyBackupFragment", mClientInfo.toString());
					}
				}
				mAllClientListAdapter.notifyDataSetChanged();
			} else {
				LogUtil.d("AllClientFragment", "repClientsInfo == null");
			}
		} else {
			LogUtil.d("AllClientFragment", "fail");
		}
	}

	@Override
	void initTitle() {
		if (!isEditorActivity) {
			mTitleManager.showOtherContentTitle(this, this);
			mTitleManager.showLeftSpinner(new String[] { mActivity
					.getString(R.string.common_title_allfiles) });
			mTitleManager.initSearchListener(new TitleManager.SearchListener() {

				@Override
				public String initSearchTitle() {
					return mActivity
							.getString(R.string.allfilepage_folder_homebackup);
				}

				@Override
				public String initSearchTargetDir() {
					// Search is limited to the server's auto-backup directory, read from the
					// application's current ServerInfo each time it is asked.
					ServerInfo serverInfo = LiveStorageApplication.getInstance()
							.getServerInfo();
					return serverInfo.serverAutoBackupDir;
				}

			});
			mTitleManager.onlyShowSearchButton();
		} else {
			mTitleManager.showEditorTitle(this, this);
			mTitleManager.showLeftSpinner(new String[] { mActivity
					.getString(R.string.common_title_allfiles) });
			// The upload button is hidden while picking a target location.
			mTitleManager.setUpLoadButtonVisitble(false);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// With no host activity the base handling decides; otherwise the host's tab is switched to
		// all files and the press always counts as handled.
		if (mActivity == null) {
			handled = super.onBackPressed();
		} else {
			if (mActivity instanceof HomeActivity) {
				((HomeActivity) mActivity).setChecked(R.id.all_files);
			} else if (mActivity instanceof FileEditorActivity) {
				((FileEditorActivity) mActivity).setChecked(R.id.all_files);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onSelectedMenuItem(int position) {
		// Only shows the position as a toast; the three labels from initMenu have no sort
		// behaviour here.
		Toast.makeText(getActivity(), "audio position = " + position,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public String[] initMenu() {
		return new String[] { "CreateTime", "UploadTime", "Devices" };
	}

	@Override
	public int initContentTitle() {
		return TitleManager.TITLE_FLAG_MYBACKUP;
	}

	@Override
	public void onSelectedSpinnerItem(int position) {
		// Example: in editor mode position 0 ("choose position") returns to FileEditorFragment and
		// position 1 ("all files") goes through onBackPressed to select the all-files tab; outside
		// editor mode "all files" is position 0.
		if (isEditorActivity) {
			if (mActivity != null && mActivity instanceof FileEditorActivity) {
				if (position == 0) {
					((FileEditorActivity) mActivity).goFileEditorFragment();
				} else if (position == 1) {
					onBackPressed();
				}
			}
		} else {
			if (position == 0) {
				onBackPressed();
			}
		}
	}

	private void initBottomBar(View v) {
		// Holds the number of files in the host's pending copy/move list, or 0 if that list is
		// null; both buttons show it as "(n)".
		int count = 0;
		// The bar is set up only under FileEditorActivity; in any other host it stays as the
		// layout defines it.
		if (mActivity != null && mActivity instanceof FileEditorActivity) {
			ArrayList<FileInfo> mFileInfos = ((FileEditorActivity) mActivity).mFileInfos;
			if (mFileInfos != null) {
				count = mFileInfos.size();
			}
			ActionBottomBar mBottomBar = (ActionBottomBar) v.findViewById(R.id.bottomBar);
			mBottomBar.addItem(ACTION_PASTE_TAG, "(" + count + ")",  mActivity.getString(R.string.common_button_paste), true,
					2);
			mBottomBar.addItem(ACTION_CANCEL_TAG, "(" + count + ")", mActivity.getString(R.string.common_button_cancel),
					true, 2);
			mBottomBar.setEnableItems(ACTION_CANCEL_TAG);
			mBottomBar.setVisibility(View.VISIBLE);
			// Only the cancel tag has a branch, and it finishes the host activity.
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
	@Override
	public void onDeleteClientInfo(DeleteClientnfoNotify request) {
		// Refreshes only when the notice reports fbkResult 0 and onCreateView has already built
		// the request.
		if (request != null && mGetAllClientInfoRequest != null
				&&request.fbkResult == 0) {
			showProgress(true);
            sendRequest(mGetAllClientInfoRequest);
		}
	}
}
