/*
 * Works in two shapes. For music, video and documents a fragment fills the content at once. For
 * pictures and other files, a list (mList) of picture folders or storage roots comes first; a tap
 * hides it behind a detail fragment, and back removes that fragment and brings the list back. The
 * listener set through setCheckedAllListener receives check-all clicks, folders picked in the
 * spinner, and the call to re-enable its upload button. uploadFiles hands the chosen files to
 * UploadManager and closes the screen once the upload has started.
 */
package com.lenovo.livestorage.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.ImageSet;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.fragment.SelectUploadDocumentFilesFragment;
import com.lenovo.livestorage.fragment.SelectUploadFileDetailFragment;
import com.lenovo.livestorage.fragment.SelectUploadMusicFilesFragment;
import com.lenovo.livestorage.fragment.SelectUploadPictureFilesFragment;
import com.lenovo.livestorage.fragment.SelectUploadVideoFilesFragment;
import com.lenovo.livestorage.load.UploadManager;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses phone files to upload. "tabIndex": 0 picture folders then pictures, 16 music, 32 video,
 * 48 documents, 64 storage roots then the file browser. With "uploadMode" 2 the files go to
 * "uploadPath" on the server.
 */
public class SelectUploadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * onDircetoryCheckListener gets the absolute path of a folder chosen in the spinner;
     * setUploadButtonEnabled(true) is called when an upload did not start.
     */
    public static interface OnCheckedAllChangeListener {
        void onCheckedChange(boolean isChecked);

        void onDircetoryCheckListener(String path);

        void setUploadButtonEnabled(boolean isEnabled);
    }

    /**
     * Cleared when back leaves a detail fragment, so check-all clicks and spinner choices are
     * ignored until a listener is set again.
     */
    private OnCheckedAllChangeListener mListener;
    private TextView mTitle;
    private Spinner mSpinner;
    private CheckBox mCheckAll;
    /** the folder grid (pictures) or the roots list (other files) */
    private AbsListView mList;
    /**
     * At most one of mImageSets and mRoots is set: pictures mode sets the first and other-files
     * mode the second. FolderAdapter and onItemClick tell the modes apart by mRoots != null.
     */
    private List<ImageSet> mImageSets;
    private List<FileRootInfo> mRoots;
    /**
     * Absolute paths parallel to the spinner's entries, root first, current folder last.
     */
    private List<String> mSpinnerPaths = new ArrayList<String>();
    /**
     * The folder the spinner stands for; onItemSelected compares against it so that selecting the
     * folder already shown does nothing.
     */
    private String mCurrentDir;
    private Fragment mFragment;
    private int mTitleRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_upload_activity);
        mTitle = (TextView) findViewById(R.id.upload_select_title);
        mSpinner = (Spinner) findViewById(R.id.upload_select_directorys);
        mSpinner.setOnItemSelectedListener(this);
        mCheckAll = (CheckBox) findViewById(R.id.cb_title_file_select);
        mCheckAll.setOnClickListener(this);
        findViewById(R.id.common_back_btn).setOnClickListener(this);
        // A missing or unknown tabIndex falls into the pictures branch, as 0 does.
        switch (getIntent().getIntExtra("tabIndex", 0)) {
            case 16:
                mTitleRes = R.string.uploadpage_title_music;
                showFragment(new SelectUploadMusicFilesFragment());
                break;
            case 32:
                mTitleRes = R.string.uploadpage_title_video;
                showFragment(new SelectUploadVideoFilesFragment());
                break;
            case 48:
                mTitleRes = R.string.uploadpage_title_document;
                showFragment(new SelectUploadDocumentFilesFragment());
                break;
            case 64:
                mTitleRes = R.string.uploadpage_title_other;
                mRoots = FileLoader.instance(this).getFileRoots();
                mList = (ListView) findViewById(R.id.upload_file_root_list);
                break;
            default:
                mTitleRes = R.string.uploadpage_title_picture;
                mImageSets = FileLoader.instance(this).getImageSets();
                mList = (GridView) findViewById(R.id.upload_picture_directorys);
                break;
        }
        mTitle.setText(mTitleRes);
        // Only the pictures and other-files modes set mList; the fragment modes skip it, and the
        // check-all box keeps its layout visibility.
        if (mList != null) {
            mList.setVisibility(View.VISIBLE);
            mList.setAdapter(new FolderAdapter());
            mList.setOnItemClickListener(this);
            // Check-all stays hidden while folders or roots are listed; showCheckedAll can bring
            // it back.
            showCheckedAll(false);
        }
    }

    private void showFragment(Fragment fragment) {
        mFragment = fragment;
        // replace without a back stack keeps a single fragment in the container, so back is
        // handled by hand in onBackPressed.
        getFragmentManager().beginTransaction().replace(R.id.upload_select_content, fragment).commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        Fragment fragment;
        // Roots mode opens the file browser at the root's absolute path; pictures mode opens the
        // tapped set's pictures, identified by its parent name.
        if (mRoots != null) {
            FileRootInfo root = mRoots.get(position);
            args.putString(SelectUploadFileDetailFragment.FILEROOT, root.getFile().getAbsolutePath());
            args.putString(SelectUploadFileDetailFragment.FILENAME, root.getName());
            mTitle.setText(root.getName());
            fragment = new SelectUploadFileDetailFragment();
        } else {
            String name = mImageSets.get(position).getParentName();
            args.putString(SelectUploadPictureFilesFragment.PARENTNAME, name);
            mTitle.setText(name);
            fragment = new SelectUploadPictureFilesFragment();
        }
        fragment.setArguments(args);
        // The list is hidden, not removed, so back can show it again without rebuilding.
        mList.setVisibility(View.GONE);
        showFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        // Any other click routed here comes from the check-all box, whose new state goes to the
        // listener if one is set.
        if (v.getId() == R.id.common_back_btn) {
            onBackPressed();
        } else if (mListener != null) {
            mListener.onCheckedChange(mCheckAll.isChecked());
        }
    }

    @Override
    public void onBackPressed() {
        // Only the list modes can step back inside the screen; the fragment modes have mList null
        // and close directly.
        if (mList != null && mFragment != null) {
            // back from the pictures or the file browser to the folder or root list
            getFragmentManager().beginTransaction().remove(mFragment).commit();
            mFragment = null;
            // Dropping the listener stops the removed fragment from getting check-all or spinner
            // events.
            mListener = null;
            mList.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTitleRes);
            showCheckedAll(false);
        } else {
            finish();
        }
    }

    public void setCheckedAllListener(OnCheckedAllChangeListener listener) {
        mListener = listener;
    }

    public void showCheckedAll(boolean show) {
        mCheckAll.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Sets the check-all box without telling the listener. */
    public void setCheckedAll(boolean checked) {
        mCheckAll.setChecked(checked);
    }

    /** Shows the folders from rootPath (as rootName) down to currentAbsPath; choosing one opens it. */
    public void setSpinner(String rootPath, String rootName, String currentAbsPath) {
        List<String> names = new ArrayList<String>();
        mSpinnerPaths.clear();
        // Walks up from the current folder, adding each one at the front, and stops at the root or
        // when a parent no longer starts with rootPath. Example: root "/sdcard" named "Phone",
        // current "/sdcard/DCIM/Camera" gives paths /sdcard, /sdcard/DCIM, /sdcard/DCIM/Camera and
        // names Phone, DCIM, Camera.
        for (File dir = new File(currentAbsPath); dir != null && dir.getPath().startsWith(rootPath); dir = dir.getParentFile()) {
            boolean isRoot = dir.getPath().equals(rootPath);
            mSpinnerPaths.add(0, dir.getPath());
            names.add(0, isRoot ? rootName : dir.getName());
            if (isRoot) {
                break;
            }
        }
        // Set before setSelection, so the onItemSelected that the selection may trigger finds the
        // current folder and does not report it again.
        mCurrentDir = currentAbsPath;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // Selects the last entry, which is the current folder.
        mSpinner.setSelection(names.size() - 1);
        mSpinner.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String path = mSpinnerPaths.get(position);
        if (!path.equals(mCurrentDir) && mListener != null) {
            mCurrentDir = path;
            mListener.onDircetoryCheckListener(path);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void uploadFiles(List<SelectUploadFileInfo> files) {
        // Only uploadMode 2 passes the server path from "uploadPath"; any other mode passes null
        // to UploadManager.
        String uploadPath = getIntent().getIntExtra("uploadMode", 0) == 2 ? getIntent().getStringExtra("uploadPath") : null;
        new UploadManager(this, files, uploadPath).start(new UploadManager.UploadListener() {
            @Override
            public void onUploadStarted(boolean started) {
                // When the upload started, a toast is shown and the screen closes; otherwise the
                // listener, if any, is asked to re-enable its upload button.
                if (started) {
                    ToastUtils.showLong(getApplicationContext(), R.string.common_toast_uploading);
                    finish();
                } else if (mListener != null) {
                    mListener.setUploadButtonEnabled(true);
                }
            }
        });
    }

    /** Picture folders (cover, name, count) or storage roots (icon, name). */
    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Used only in the list modes, where exactly one of the two lists is set.
            return mRoots != null ? mRoots.size() : mImageSets.size();
        }

        @Override
        public Object getItem(int position) {
            return mRoots != null ? mRoots.get(position) : mImageSets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mRoots != null) {
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.upload_file_root_adapter, parent, false);
                ((TextView) view.findViewById(R.id.upload_file_root_name)).setText(mRoots.get(position).getName());
                return view;
            }
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.upload_picture_adapter, parent, false);
            ImageSet set = mImageSets.get(position);
            ((TextView) view.findViewById(R.id.upload_picture_directory)).setText(set.getParentName());
            ((TextView) view.findViewById(R.id.upload_picture_count)).setText(String.valueOf(set.getImageCount()));
            // The set's first image is used as the cover, so every set shown must hold at least
            // one image.
            FileIconHandler.getInstance(SelectUploadActivity.this).setFileIcon(set.getImageInfos().get(0).getFilePath(), 0L, 0L,
                    (ImageView) view.findViewById(R.id.upload_picture_image), 0);
            return view;
        }
    }
}
