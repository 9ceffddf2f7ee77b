/*
 * Shows the device's audio files as a checkable list and turns the checked ones into upload
 * requests for the hosting SelectUploadActivity. onCreateView builds the adapter, the button and
 * their listeners. onActivityCreated then runs init, which loads audio through FileLoader, fills
 * the adapter and tells the activity whether to show its select-all control. Row checkbox changes
 * reach the fragment through MyCheckBoxChangedListener, which updates the activity's select-all
 * state and the button count. The activity pushes its own select-all toggle back through
 * onCheckedChange, and the adapter alone records which rows are selected.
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
import com.lenovo.livestorage.adapter.UploadMusicAdapter;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectUploadMusicFilesFragment extends Fragment implements SelectUploadActivity.OnCheckedAllChangeListener {

    private static final String TAG = "SELECT";
    /**
     * Created in onCreateView and filled in init, so init must not run before onCreateView or this
     * would still be null.
     */
    private UploadMusicAdapter adapter;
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
        LogUtil.d(TAG, "onCreateView()...");
        View view = inflater.inflate(R.layout.upload_select_music_files_fragment, container, false);
        adapter = new UploadMusicAdapter(getActivity());
        // A blank footer as tall as the handle_layout_height dimension pads the end of the list;
        // the false argument to addFooterView makes it non-selectable.
        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActivity().getResources()
                .getDimensionPixelSize(R.dimen.handle_layout_height)));
        listView = (ListView)view.findViewById(R.id.upload_music_files);
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);
        updateButton = (Button)view.findViewById(R.id.upload_music_files_button);
        // Unchecking any row clears the activity's select-all box. Checking a row sets that box
        // only when the adapter reports every row checked, so a partial selection leaves it off.
        // Both paths then refresh the button count.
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
        // Registering here routes the activity's select-all toggle into onCheckedChange; when the
        // host is some other activity, the fragment still works without that link.
        if (getActivity() instanceof SelectUploadActivity) {
            SelectUploadActivity activity = (SelectUploadActivity) getActivity();
            activity.setCheckedAllListener(this);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks a second tap while the list is built. Every path that
                // does not hand the list to the activity turns the button back on.
                updateButton.setEnabled(false);
                List<AudioInfo> audioInfos = adapter.getSelectAudioInfo();
                int len = audioInfos.size();
                if (len != 0) {
                    List<SelectUploadFileInfo> lists = new ArrayList<SelectUploadFileInfo>();
                    Iterator<AudioInfo> it = audioInfos.iterator();
                    while( it.hasNext()) {
                        AudioInfo info = it.next();
                        // File.lastModified returns 0L if the path no longer exists, so a vanished
                        // file is sent with a zero modified time rather than failing here.
                        File file = new File(info.getFilePath());
                        // Fields come from the selected AudioInfo plus the application's client
                        // id, the file's modified time and the current time. The path goes through
                        // FormatUtil.getFileInfoPath.
                        FileInfo fileInfo = new FileInfo(
                                FileInfo.MUSIC_TYPE, 
                                info.getFileName(), 
                                info.getFileSize(), 
                                LiveStorageApplication.getInstance().getClientId(), 
                                file.lastModified(), 
                                System.currentTimeMillis(), 
                                "", "", 
                                info.getDuration(), 
                                info.getAlbum(), 
                                info.getArtist(),
                                FormatUtil.getFileInfoPath(info.getFilePath()));
                        // Keeps the local parent folder and full path next to the FileInfo so the
                        // activity can find the file to send.
                        SelectUploadFileInfo fileUploadInfo = new SelectUploadFileInfo(fileInfo, file.getParent(),info.getFilePath());
                        lists.add(fileUploadInfo);
                    }
                    if (getActivity() instanceof SelectUploadActivity) {
                        SelectUploadActivity selectUpload = (SelectUploadActivity) getActivity();
                        // Once handed over, the button stays disabled here; the activity can turn
                        // it back on through setUploadButtonEnabled.
                        selectUpload.uploadFiles(lists);
                    } else {
                        updateButton.setEnabled(true);
                    }
                } else {
                    // An empty selection re-enables the button and shows a toast instead of
                    // calling the activity.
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
        // Runs after onCreateView, so the adapter and button that init uses already exist.
        init();
    }
    private void init() {
        FileLoader fileLoad = FileLoader.instance(getActivity().getApplicationContext());
        final List<AudioInfo> audios = fileLoad.getAudioInfos();
        if (getActivity() instanceof SelectUploadActivity) {
            SelectUploadActivity activity = (SelectUploadActivity) getActivity();
            // A null or empty list hides the select-all control; otherwise it is shown.
            activity.showCheckedAll(false);
            if (audios == null || audios.size() == 0) {
                activity.showCheckedAll(false);
            } else {
                activity.showCheckedAll(true);
            }
        }
        adapter.setAudios(audios);
        adapter.notifyDataSetChanged();
        updateButtonText();
    }
    
    /**
     * Rebuilds the label from the adapter's current selection. For example, 3 checked rows give
     * the label text followed by "(3)" and an enabled button, while 0 gives "(0)" and a disabled
     * one.
     */
    private void updateButtonText() {
        List<AudioInfo> fileInfos = adapter.getSelectAudioInfo();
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
        // Applies the activity's select-all choice to every row and redraws the list.
        adapter.setSelectedAll(isChecked);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onDircetoryCheckListener(String dircetory) {
    }
    @Override
    public void setUploadButtonEnabled(boolean isEnabled) {
        // The activity may call this before onCreateView has assigned the button, so a null button
        // is ignored.
        if (updateButton != null) {
            updateButton.setEnabled(isEnabled);
        }
    }
    
    /**
     * Handed to the adapter through setOnCheckBoxChangedListener; it receives the new checked
     * state after a checkbox change.
     */
    public interface MyCheckBoxChangedListener {
        public void onCheckBoxChangerListener(boolean isChecked);
    }
}
