/*
 * Lists the document files returned by FileLoader and lets the user tick them for upload. The
 * adapter reports each checkbox change through the listener built in onCreateView. That listener
 * syncs the host activity's check-all box and refreshes the upload button's count, while the
 * activity pushes its own check-all toggle back through onCheckedChange. init fills the adapter
 * from onActivityCreated, after onCreateView has created the adapter and button. On click, each
 * selected DocumentInfo becomes a FileInfo wrapped with its parent folder and full path, and the
 * list is passed to the activity's uploadFiles.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.UploadDocumentAdapter;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectUploadDocumentFilesFragment extends Fragment implements SelectUploadActivity.OnCheckedAllChangeListener {

	public static interface MyCheckBoxChangedListener {

		public void onCheckBoxChangerListener(boolean isChecked);
	}

	private static final String TAG = SelectUploadDocumentFilesFragment.class.getSimpleName();

	private UploadDocumentAdapter adapter;

	private MyCheckBoxChangedListener checkBoxChangedListener;

	private Button updateButton;

	private ListView listView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_select_music_files_fragment, container, false);
		adapter = new UploadDocumentAdapter(getActivity());
		// An empty footer adds handle_layout_height of blank space after the last row; passing
		// false to addFooterView makes it unselectable.
		View footerView=new View(getActivity());
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));
		listView = (ListView) view.findViewById(R.id.upload_music_files);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		updateButton = (Button) view.findViewById(R.id.upload_music_files_button);

		checkBoxChangedListener = new MyCheckBoxChangedListener() {

			@Override
			public void onCheckBoxChangerListener(boolean isChecked) {
				LogUtil.d(TAG, "onCheckBoxChangerListener()... isChecked = " + isChecked);
				// Unchecking any row clears the activity's check-all box, while checking a row
				// sets it only when the adapter reports every row checked.
				if (!isChecked) {
					if (getActivity() instanceof SelectUploadActivity) {
						SelectUploadActivity activity = (SelectUploadActivity) getActivity();
						activity.setCheckedAll(false);
					}

				} else {
					if (adapter.isCheckedAll()) {
						if (getActivity() instanceof SelectUploadActivity) {
							SelectUploadActivity activity = (SelectUploadActivity) getActivity();
							activity.setCheckedAll(true);
						}
					}
				}
				updateButtonText();
			}
		};
		adapter.setOnCheckBoxChangedListener(checkBoxChangedListener);
		// Registering here routes the activity's check-all toggle to onCheckedChange and its
		// enable requests to setUploadButtonEnabled.
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.setCheckedAllListener(this);
		}
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled at once so a second tap cannot resubmit. It is re-enabled
				// on the paths that do not reach uploadFiles.
				updateButton.setEnabled(false);
				List<DocumentInfo> selectDocumentInfo = adapter.getSelectDocumentInfo();
				int count = selectDocumentInfo.size();
				if (count != 0) {
					List<SelectUploadFileInfo> uploadFiles=new ArrayList<SelectUploadFileInfo>();
					for (DocumentInfo info : selectDocumentInfo) {
						File file=new File(info.getFilePath());
						// Size comes from the DocumentInfo and the modification time from disk.
						// The entry is stamped with this client's id and the current time, and the
						// last argument is derived from the full path by FormatUtil.
						FileInfo fileInfo=new FileInfo(FileInfo.DOCUMENT_TYPE, file.getName(),  info.getFileSize(), LiveStorageApplication.getInstance().getClientId(), file.lastModified(), System.currentTimeMillis(), "", "", 0, "", "",FormatUtil.getFileInfoPath(info.getFilePath()));
						SelectUploadFileInfo selectUploadFileInfo=new SelectUploadFileInfo(fileInfo, file.getParent(), info.getFilePath());
						uploadFiles.add(selectUploadFileInfo);
					}
					if (getActivity() instanceof SelectUploadActivity) {
						SelectUploadActivity activity = (SelectUploadActivity) getActivity();
						activity.uploadFiles(uploadFiles);
					}
					else{
						updateButton.setEnabled(true);	
					}
				}
				else{
					updateButton.setEnabled(true);
					ToastUtils.show(getActivity(), R.string.uploadpage_toast_no_selectedfile, Toast.LENGTH_LONG);
				}

			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onActivityCreated()....");
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// Check-all is offered only when at least one document exists.
		List<DocumentInfo> documentInfos = FileLoader.instance(getActivity().getApplicationContext()).getDocumentInfos();
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.showCheckedAll(false);
			if (documentInfos == null || documentInfos.size() == 0) {
				activity.showCheckedAll(false);
			} else
			{
				activity.showCheckedAll(true);
			}
		}
		adapter.setDocument(documentInfos);
		adapter.notifyDataSetChanged();
		updateButtonText();
	}

	private void updateButtonText() {
		// The label reads e.g. "<upload text>(3)" for three selected rows, and the button is
		// enabled only when the count is above zero.
		List<DocumentInfo> selectDocumentInfo = adapter.getSelectDocumentInfo();
		int count = selectDocumentInfo.size();
		String uploadButtonText = getActivity().getResources().getString(R.string.uploadpage_btn_upload_selectedfiles);
		updateButton.setText(uploadButtonText + "(" + count + ")");
		
		if(0 ==count){
			
			updateButton.setEnabled(false);	
			
		}else{
			updateButton.setEnabled(true);	
			
		}
	}

	@Override
	public void onCheckedChange(boolean isChecked) {
		// Applies the activity's check-all state to every row, then redraws.
		adapter.setSelectedAll(isChecked);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDircetoryCheckListener(String path) {

	}

	@Override
	public void setUploadButtonEnabled(boolean isEnabled) {
		// updateButton is null until onCreateView has run.
		if(updateButton!=null){
			updateButton.setEnabled(isEnabled);
		}
	}


}
