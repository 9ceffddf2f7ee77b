/*
 * Shows image files in a three-column grid with checkboxes and sends the checked ones to the
 * hosting SelectUploadActivity as upload requests. The images come from FileLoader.getImageInfos,
 * called with the parentName read from the fragment arguments in onCreate. onCreateView first
 * computes the cell width from the screen, then builds the adapter with that width and wires the
 * button and checkbox callbacks. onActivityCreated then runs init to load and show the images.
 * Selection lives in the adapter. Row changes flow out through MyCheckBoxChangedListener, and the
 * activity's select-all toggle flows in through onCheckedChange.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.UploadPictureDetailAdapter;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectUploadPictureFilesFragment extends Fragment implements SelectUploadActivity.OnCheckedAllChangeListener {

    private static final String TAG = SelectUploadPictureFilesFragment.class.getSimpleName();
    private UploadPictureDetailAdapter adapter;
    private Button updateButton;
    private GridView gridView;
    private MyCheckBoxChangedListener checkBoxChangedListener;
    /**
     * Cell width in pixels for one grid column, set by initScreenSize and passed to the adapter's
     * constructor.
     */
    private int imageViewWidth;
    private String parentName;
    /**
     * Argument key whose value is read into parentName and passed to FileLoader.getImageInfos.
     */
    public static final String PARENTNAME = "parentName";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parentName stays null when there are no arguments or no PARENTNAME key, and that null is
        // passed on unchanged to getImageInfos.
        Bundle bundle = getArguments();
        if (bundle != null ) {
            if ( bundle.containsKey(PARENTNAME)) {
                parentName = bundle.getString(PARENTNAME);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_select_picture_files_fragment, container, false);
        // Must run before the adapter is built, since imageViewWidth is read as a constructor
        // argument.
        initScreenSize();
        adapter = new UploadPictureDetailAdapter(getActivity(), imageViewWidth);
        gridView = (GridView) view.findViewById(R.id.upload_picture_files);
        gridView.setAdapter(adapter);
        updateButton = (Button)view.findViewById(R.id.upload_picture_files_button);
        // Unchecking any cell clears the activity's select-all box. Checking one sets it only when
        // the adapter reports every cell checked. The button count is refreshed either way.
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
        // Lets the activity's select-all toggle reach onCheckedChange; when the host is another
        // activity, the grid still works without that link.
        if (getActivity() instanceof SelectUploadActivity) {
            SelectUploadActivity activity = (SelectUploadActivity) getActivity();
            activity.setCheckedAllListener(this);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start another hand-off while the list is
                // built. The paths that don't reach the activity turn it back on.
                updateButton.setEnabled(false);
                List<ImageInfo> imageInfos = adapter.getSelectImageInfo();
                int len = imageInfos.size();
                if (len != 0) {
                    List<SelectUploadFileInfo> lists = new ArrayList<SelectUploadFileInfo>();
                    Iterator<ImageInfo> it = imageInfos.iterator();
                    while( it.hasNext()) {
                        ImageInfo info = it.next();
                        // A path that no longer exists gives File.lastModified of 0L, which is
                        // then sent as the modified time.
                        File file = new File(info.getFilePath());
                        LogUtil.d("TAG", "selected file is : " + info.getFilePath());
                        // Images carry 0L and empty strings in the three slots where the audio
                        // list passes duration, album and artist.
                        FileInfo fileInfo = new FileInfo(
                                FileInfo.PICTRUE_TYPE, 
                                info.getFileName(), 
                                info.getFileSize(), 
                                LiveStorageApplication.getInstance().getClientId(), 
                                file.lastModified(), 
                                System.currentTimeMillis(), 
                                "", "", 
                                0L, "", "", FormatUtil.getFileInfoPath(info.getFilePath()));
                        // Pairs the FileInfo with the local parent folder and full path of the
                        // image.
                        SelectUploadFileInfo fileUploadInfo = new SelectUploadFileInfo(fileInfo, file.getParent(),info.getFilePath());
                        lists.add(fileUploadInfo);
                    }
                    if (getActivity() instanceof SelectUploadActivity) {
                        SelectUploadActivity selectUpload = (SelectUploadActivity) getActivity();
                        // The button is left disabled after this call; the activity can turn it
                        // back on through setUploadButtonEnabled.
                        selectUpload.uploadFiles(lists);
                    } else {
                        updateButton.setEnabled(true);
                    }
                } else {
                    // With nothing selected, the button comes back on and a toast explains why
                    // nothing was sent.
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
        // Called after onCreateView, so the adapter, grid and button already exist.
        init();
    }
    
    private void init() { 
        initScreenSize();
        FileLoader fileLoad = FileLoader.instance(getActivity().getApplicationContext());
        final List<ImageInfo> images = fileLoad.getImageInfos(parentName);
        
        if (getActivity() instanceof SelectUploadActivity) {
            SelectUploadActivity activity = (SelectUploadActivity) getActivity();
            activity.showCheckedAll(false);
            // Only a non-empty image list shows the activity's select-all control; null or empty
            // hides it.
            if (images == null || images.size() == 0) {
                activity.showCheckedAll(false);
            } else {
                activity.showCheckedAll(true);
            }
        }
        adapter.setImageInfo(images);
        adapter.notifyDataSetChanged();
        updateButtonText();
    }
    
    /**
     * Reads the display's pixel size into DisplayMetrics and derives imageViewWidth from it and
     * two dimension resources.
     */
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        LogUtil.d(TAG, "height = " + height + ";  width = " + width);

        
        // Spacing and margin are each taken off twice before the width is split three ways. With a
        // width of 1080, spacing 12 and margin 24, that gives (1080 - 36 * 2) / 3 = 336, and
        // integer division drops any remainder.
        int horizontalSpacing = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.upload_picture_file_gridview_horizontalspacing);
        int leftMargin = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.upload_picture_file_gridview_leftmargin);

        // three columns across the screen width
        imageViewWidth = (width - ( horizontalSpacing + leftMargin) * 2 ) / 3;

        LogUtil.d(TAG, "imageViewWidth = " + imageViewWidth
                + ";  horizontalSpacing = " + horizontalSpacing
                + ";  leftMargin = " + leftMargin);
    }
    
    /**
     * Shows the number of selected images in brackets after the label and enables the button only
     * when that number is above zero. For example, 5 selected gives "(5)" and an enabled button.
     */
    private void updateButtonText() {
        List<ImageInfo> fileInfos = adapter.getSelectImageInfo();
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
        // Sets every cell to the activity's select-all choice, then redraws the grid.
        adapter.setSelectedAll(isChecked);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onDircetoryCheckListener(String directory) {   
    }
    @Override
    public void setUploadButtonEnabled(boolean isEnabled) {
        // Guards against the activity calling this before onCreateView has set the button.
        if (updateButton != null) {
            updateButton.setEnabled(isEnabled);
        }
    }
    
    /**
     * Given to the adapter through setOnCheckBoxChangedListener; it receives the checked state
     * after a checkbox change.
     */
    public interface MyCheckBoxChangedListener {
        public void onCheckBoxChangerListener(boolean isChecked);
    }
}
