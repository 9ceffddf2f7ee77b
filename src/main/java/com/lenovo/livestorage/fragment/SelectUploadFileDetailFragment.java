/*
 * Browses a folder tree rooted at the path given in the arguments and gathers the ticked files and
 * folders for upload. selectedPath holds absolute paths of the chosen entries, and addPath drops
 * any entry nested under a newly chosen one, so a chosen folder stands for its whole subtree. init
 * lists currentDirectory, marks rows from selectedPath and refreshes the adapter. It runs on
 * activity creation and again whenever a folder is opened from a row or from the activity. On
 * upload, chosen files go through getFileInfo, and chosen folders are expanded recursively by
 * addAllFileInfos, before the list is handed to the activity.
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
import com.lenovo.livestorage.adapter.UploadFileDetailAdapter;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectUploadFileDetailFragment extends Fragment implements
		SelectUploadActivity.OnCheckedAllChangeListener {

	public static interface MyCheckBoxChangedListener {

		public void onCheckBoxChangerListener(String path, boolean isChecked);

		public void onDircetoryClickListener(String path);

	}

	private static final String TAG = SelectUploadFileDetailFragment.class
			.getSimpleName();

	private UploadFileDetailAdapter adapter;

	private MyCheckBoxChangedListener checkBoxChangedListener;

	private Button updateButton;

	private ListView fiLeList;

	/**
	 * These are argument keys: FILEROOT holds the root folder path and FILENAME its display name.
	 * Both are passed back to the activity's spinner.
	 */
	public static final String FILEROOT = "fileroot";

	public static final String FILENAME = "filename";

	private String fileRootPath;

	private String fileRootName;

	/**
	 * Absolute paths of checked entries, kept across every folder visited. A callback path of ""
	 * stands for every row of the current listing.
	 */
	private List<String> selectedPath = new ArrayList<String>();

	/**
	 * The folder being shown; when null or empty, init falls back to fileRootPath.
	 */
	private String currentDirectory;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// Both values are read only when FILEROOT is present.
		if (data != null && data.containsKey(FILEROOT)) {
			fileRootPath = data.getString(FILEROOT);
			fileRootName = data.getString(FILENAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.upload_select_other_files_fragment, container, false);
		fiLeList = (ListView) view.findViewById(R.id.upload_other_files_list);
		View footerView=new View(getActivity());
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));
		fiLeList.addFooterView(footerView, null, false);
		adapter = new UploadFileDetailAdapter(getActivity());
		fiLeList.setAdapter(adapter);
		updateButton = (Button) view.findViewById(R.id.upload_other_files_button);

		checkBoxChangedListener = new MyCheckBoxChangedListener() {

			@Override
			public void onCheckBoxChangerListener(String path, boolean isChecked) {
				LogUtil.d(TAG, "onCheckBoxChangerListener()...isChecked = " + isChecked+" path = "+path);
				if (!isChecked) {
					if (getActivity() instanceof SelectUploadActivity) {
						SelectUploadActivity activity = (SelectUploadActivity) getActivity();
						activity.setCheckedAll(false);
					}

				} else {
					// Same check-all sync as for documents: any uncheck clears the box, and a
					// check sets it only when every row is checked.
					if (adapter.isCheckedAll()) {
						if (getActivity() instanceof SelectUploadActivity) {
							SelectUploadActivity activity = (SelectUploadActivity) getActivity();
							activity.setCheckedAll(true);
						}
					}

				}
				// The selection list is updated before the redraw so the rows and the button count
				// match the new state.
				updateSelectList(path, isChecked);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onDircetoryClickListener(String path) {
				// Opening a folder points the activity's spinner at it and relists it.
				// selectedPath is untouched, so earlier choices persist.
				currentDirectory = path;
				File root = new File(path);
				if (getActivity() instanceof SelectUploadActivity) {
					SelectUploadActivity activity = (SelectUploadActivity) getActivity();
					activity.setSpinner(fileRootPath, fileRootName,
							root.getAbsolutePath());
				}
				init();

			}
		};
		adapter.setOnCheckBoxChangedListener(checkBoxChangedListener);
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.setCheckedAllListener(this);
		}
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateButton.setEnabled(false);

				List<SelectUploadFileInfo> fileInfos = new ArrayList<SelectUploadFileInfo>();
				if (selectedPath.size() != 0) {
					LiveStorageApplication application = (LiveStorageApplication) getActivity()
							.getApplication();
					for (String path : selectedPath) {
						LogUtil.i(TAG, "path = " + path);
						File file = new File(path);
						// Paths that no longer exist on disk are skipped without notice.
						if (file.exists()) {
							String parent = file.getParent();
							
							if (file.isFile()) {
								FileInfo info = getFileInfo(
										file.getAbsolutePath(),
										application.getClientId());
								SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(
										info, parent, file.getAbsolutePath());
								fileInfos.add(selectUploadFileInfo);

							} else if (file.isDirectory()) {

								// For a folder, parent is the folder's own parent, and it is
								// reused for every nested file. For example, choosing /sd/a sends
								// /sd/a/b/c.txt with parent /sd.
								addAllFileInfos(
										parent,
										file,
										application.getClientId(), fileInfos);
							}
						} else {
							continue;
						}
					}

					if (getActivity() instanceof SelectUploadActivity) {
						// The list can be empty here if every chosen path vanished or the chosen
						// folders held no visible files. In that case the button is re-enabled and
						// the no-selection toast is shown.
						if (fileInfos != null && fileInfos.size() > 0) {
							SelectUploadActivity activity = (SelectUploadActivity) getActivity();
							activity.uploadFiles(fileInfos);
						} else {
							updateButton.setEnabled(true);
							ToastUtils.show(getActivity(), R.string.uploadpage_toast_no_selectedfile, Toast.LENGTH_LONG);
						}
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
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// On the first run the listing starts at the root passed in the arguments.
		if (currentDirectory == null || "".equals(currentDirectory)) {
			currentDirectory = fileRootPath;
		}
		File file = new File(currentDirectory);
		List<FileRootInfo> fileRoots = new ArrayList<FileRootInfo>();
		File[] files = file.listFiles();
		// listFiles returns null when the path is not a readable directory, so that case is
		// treated as an empty folder.
		if (files == null) {
			files = new File[0];
		}
		boolean isSelected = false;
		// Rows inherit the checked state when the current folder is a selected path or lies under
		// one. Appending "/" to both sides keeps a selection of /sd/a from matching /sd/ab.
		for (String path : selectedPath) {
			if ((currentDirectory + "/").startsWith(path + "/"))
				isSelected = true;
		}
		for (File f : files) {
			// Dot-named entries are hidden here and are also skipped by addAllFileInfos.
			if (!f.getName().startsWith("."))
			{
				
				FileRootInfo fileRootInfo = new FileRootInfo(f.getName(), f,
						isSelected);
				// A row is also checked when that exact entry is selected.
				if (selectedPath.contains(f.getAbsolutePath()))
					fileRootInfo.setChecked(true);
				fileRoots.add(fileRootInfo);
			}
			
		}
		Collections.sort(fileRoots, new ShortFileRootInfo());
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.showCheckedAll(false);
			if (fileRoots == null || fileRoots.size() == 0) {
				activity.showCheckedAll(false);
			} else
			{
				activity.showCheckedAll(true);
			}
		}
		adapter.setFileRoots(fileRoots);
		adapter.notifyDataSetChanged();
		updateButtonText();
	}

	// Directories first, then files; each group sorted by name
	class ShortFileRootInfo implements Comparator<FileRootInfo> {

		@Override
		public int compare(FileRootInfo lhs, FileRootInfo rhs) {
			if (lhs.getFile().isFile() == rhs.getFile().isFile()) {
				return lhs.getName().compareTo(rhs.getName());
			}
			// A return of 1 when lhs is a file places files after folders. Names compare
			// case-sensitively through String.compareTo.
			return lhs.getFile().isFile() ? 1 : -1;
		}

	}

	private void updateButtonText() {
		// Counts selected entries, not files, so a chosen folder counts once however many files it
		// holds.
		int count = selectedPath.size();
		String uploadButtonText = getActivity().getResources().getString(
				R.string.uploadpage_btn_upload_selectedfiles);
		updateButton.setText(uploadButtonText + "(" + count + ")");
		if(0 ==count){
	    	
	    	updateButton.setEnabled(false);	
	    	
	    }else{
	    	updateButton.setEnabled(true);	
	    	
	    }
	}

	private void updateSelectList(String path, boolean isChecked) {
		if (isChecked) {
			addSelectPath(path);
		} else {
			removeSelectPath(path);
		}
		updateButtonText();
	}

	private void addSelectPath(String path) {
		// A path of "" comes from check-all and adds every row of the current listing that is not
		// already selected.
		if ("".equals(path)) {

			List<FileRootInfo> fileRoots = adapter.getFileRoots();
			for (int i = 0; i < fileRoots.size(); i++) {
				String filePath = fileRoots.get(i).getFile().getAbsolutePath();
				if (!selectedPath.contains(filePath))
					addPath(filePath);
			}
		} else {
			addPath(path);
		}
	}

	// Selecting a path replaces any already selected paths beneath it
	private void addPath(String path) {
		List<String> paths = new ArrayList<String>();
		for (String selected : selectedPath) {
			// The "/" suffix matches whole path components. Selecting /sd/a removes /sd/a/x and
			// any earlier /sd/a, but not /sd/ab, so the path ends up listed exactly once.
			if ((selected + "/").startsWith(path + "/")) {
				paths.add(selected);
			}
		}
		selectedPath.removeAll(paths);
		selectedPath.add(path);
	}

	private void removeSelectPath(String path) {
		// A path of "" unchecks only the rows of the current listing; selections made in other
		// folders remain.
		if ("".equals(path)) {
			List<FileRootInfo> fileRoots = adapter.getFileRoots();
			for (int i = 0; i < fileRoots.size(); i++) {
				String filePath = fileRoots.get(i).getFile().getAbsolutePath();
				if (selectedPath.contains(filePath))
					selectedPath.remove(filePath);
			}

		} else {
			if (selectedPath.contains(path))
				selectedPath.remove(path);
		}
	}

	private FileInfo getFileInfo(String filePath, String clientId) {
		File file = new File(filePath);
		// Music files take duration, album and artist from FileLoader, and video files take only a
		// duration. Other types keep 0 and empty strings. The resulting FileInfo is always typed
		// OTHER_TYPE; the detected type only decides which metadata is looked up.
		int fileType = FormatUtil.getFileInfoTypeByFileType(filePath);
		long duration = 0;
		String album = "";
		String artist = "";
		switch (fileType) {
		case FileInfo.MUSIC_TYPE:
			AudioInfo audioInfo = FileLoader.instance(getActivity())
					.getAudioInfo(filePath);
			if (audioInfo != null) {
				duration = audioInfo.getDuration();
				album = audioInfo.getAlbum();
				artist = audioInfo.getArtist();
			}
			break;
		case FileInfo.VIDEO_TYPE:
			VideoInfo videoInfo = FileLoader.instance(getActivity())
					.getVideoInfo(filePath);
			if (videoInfo != null) {
				duration = videoInfo.getDuration();
			}
			break;

		default:
			break;
		}
		return new FileInfo(
				FileInfo.OTHER_TYPE,
				file.getName(),
				file.length(),
				clientId,
				file.lastModified(),
				System.currentTimeMillis(),
				"", "", duration, album, artist,FormatUtil.getFileInfoPath(filePath));
	}

	private void addAllFileInfos(String parent, File file, String clientId,
			List<SelectUploadFileInfo> infos) {
		// An unlistable folder contributes nothing. Subfolders are descended with the same parent,
		// and dot-named children are skipped.
		File[] childFiles = file.listFiles();
		if (childFiles == null) {
			return;
		}
		for (File childFile : childFiles) {
			if (!childFile.getName().startsWith("."))
				if (childFile.isFile()) {
					FileInfo fileInfo = getFileInfo(
							childFile.getAbsolutePath(), clientId);
					SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(
							fileInfo, parent, childFile.getAbsolutePath());
					infos.add(selectUploadFileInfo);
				} else if (childFile.isDirectory()) {
					addAllFileInfos(parent, childFile, clientId, infos);
				}
		}

	}

	@Override
	public void onCheckedChange(boolean isChecked) {
		// Applies the activity's check-all state to every row of the current listing and redraws;
		// the adapter's reply decides how selectedPath changes.
		adapter.setSelectedAll(isChecked);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onDircetoryCheckListener(String path) {
		// Same steps as opening a folder from a row: update the spinner path, then relist.
		currentDirectory = path;
		File root = new File(path);
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.setSpinner(fileRootPath, fileRootName, root
					.getAbsolutePath());
		}
		init();
	}

	@Override
	public void setUploadButtonEnabled(boolean isEnabled) {
		// updateButton stays null until onCreateView has run.
		if(updateButton!=null){
			updateButton.setEnabled(isEnabled);
		}
	}

}
