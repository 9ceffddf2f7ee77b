/*
 * Lists every video FileLoader knows about as a checkable list and hands the checked ones to the
 * hosting SelectUploadActivity as upload requests. onCreateView creates the adapter and button and
 * wires their listeners. onActivityCreated then calls init, which fetches getAllVideoInfos, fills
 * the adapter and shows or hides the activity's select-all control. The adapter holds the
 * selection. MyCheckBoxChangedListener carries row changes out to the activity and the button
 * label, while onCheckedChange carries the activity's select-all toggle back in.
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
import com.lenovo.livestorage.adapter.UploadVideoAdapter;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectUploadVideoFilesFragment extends Fragment implements SelectUploadActivity.OnCheckedAllChangeListener {

    private static final String TAG = SelectUploadVideoFilesFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView and filled in init, which depends on that order.
     */
    private UploadVideoAdapter adapter;
    private Button updateButton;
    private ListView listView;
    private MyCheckBoxChangedListener checkBoxChangedListener;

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
        adapter = new UploadVideoAdapter(getActivity());
        // A blank footer of handle_layout_height pads the end of the list; passing false to
        // addFooterView keeps it from being selectable.
        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActivity().getResources()
                .getDimensionPixelSize(R.dimen.handle_layout_height)));
        listView = (ListView)view.findViewById(R.id.upload_music_files);
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);
        updateButton = (Button)view.findViewById(R.id.upload_music_files_button);
        // Unchecking any row turns the activity's select-all off. Checking a row turns it on only
        // once the adapter reports all rows checked. The button text is updated in both cases.
        checkBoxChangedListener = new MyCheckBoxChangedListener() {
            
            @Override
            public void onCheckBoxChangerListener(boolean isChecked) {
                LogUtil.d(TAG, "onCheckBoxChangerListener()... isChecked = " + isChecked);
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
        // Subscribes to the activity's select-all toggle, which arrives in onCheckedChange; the
        // link is skipped under any other host activity.
        if (getActivity() instanceof SelectUploadActivity) {
            SelectUploadActivity activity = (SelectUploadActivity) getActivity();
            activity.setCheckedAllListener(this);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off first so a second tap cannot repeat the hand-off. Paths that never
                // reach the activity turn it back on.
                updateButton.setEnabled(false);
                List<VideoInfo> videoInfos = adapter.getSelectVideoInfo();
                int len = videoInfos.size();
                if (len != 0) {
                    List<SelectUploadFileInfo> lists = new ArrayList<SelectUploadFileInfo>();
                    Iterator<VideoInfo> it = videoInfos.iterator();
                    while( it.hasNext()) {
                        VideoInfo info = it.next();
                        // For a missing file, File.lastModified yields 0L, which is sent as-is.
                        File file = new File(info.getFilePath());
                        // Videos pass their duration but empty strings where the audio list passes
                        // album and artist.
                        FileInfo fileInfo = new FileInfo(
                                FileInfo.VIDEO_TYPE, 
                                info.getFileName(), 
                                info.getFileSize(), 
                                LiveStorageApplication.getInstance().getClientId(), 
                                file.lastModified(), 
                                System.currentTimeMillis(), 
                                "", "", 
                                info.getDuration(), 
                                "", 
                                "",
                                FormatUtil.getFileInfoPath(info.getFilePath()));
                        // Bundles the FileInfo with the local parent folder and full path of the
                        // video.
                        SelectUploadFileInfo fileUploadInfo = new SelectUploadFileInfo(fileInfo, file.getParent(),info.getFilePath());
                        lists.add(fileUploadInfo);
                    }
                    if (getActivity() instanceof SelectUploadActivity) {
                        SelectUploadActivity selectUpload = (SelectUploadActivity) getActivity();
                        // The button stays disabled after the hand-off until the activity calls
                        // setUploadButtonEnabled.
                        selectUpload.uploadFiles(lists);
                    } else {
                        updateButton.setEnabled(true);
                    }
                } else {
                    // No selection: the button comes back on and a toast is shown instead of
                    // sending anything.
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
        // onCreateView has already run at this point, so init can use the adapter and button.
        init();
    }
    private void init() {
        FileLoader fileLoad = FileLoader.instance(getActivity().getApplicationContext());
        final List<VideoInfo> videos = fileLoad.getAllVideoInfos();
        if (getActivity() instanceof SelectUploadActivity) {
            SelectUploadActivity activity = (SelectUploadActivity) getActivity();
            activity.showCheckedAll(false);
            // The select-all control is shown only for a non-empty list; null or empty keeps it
            // hidden.
            if (videos == null || videos.size() == 0) {
                activity.showCheckedAll(false);
            } else {
                activity.showCheckedAll(true);
            }
        }
        adapter.setVideo(videos);
        adapter.notifyDataSetChanged();
        updateButtonText();
    }
    
    /**
     * Sets the label to the base text plus the selected count in brackets and disables the button
     * at zero. For example, 2 selected videos give "(2)" and an enabled button.
     */
    private void updateButtonText() {
        List<VideoInfo> fileInfos = adapter.getSelectVideoInfo();
        int size = fileInfos.size();
        String text = getActivity().getResources().getString(R.string.uploadpage_btn_upload_selectedfiles);
        updateButton.setText(text + "(" + size + ")");
        if (size == 0) {
            updateButton.setEnabled(false);
        } else {
            updateButton.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        // Checks or unchecks every row to match the activity's select-all, then redraws.
        adapter.setSelectedAll(isChecked);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onDircetoryCheckListener(String dircetory) {
    }
    @Override
    public void setUploadButtonEnabled(boolean isEnabled) {
        // Skips the call when the view, and so the button, has not been created yet.
        if (updateButton != null) {
            updateButton.setEnabled(isEnabled);
        }
    }
    
    /**
     * Passed to the adapter through setOnCheckBoxChangedListener; it receives the checked state
     * after a checkbox change.
     */
    public interface MyCheckBoxChangedListener {
        public void onCheckBoxChangerListener(boolean isChecked);
    }
}
