/*
 * Browses the download folder on external storage like a small file manager. showDir lists a
 * folder into mFiles, folders first and then names ignoring case, and refreshes the adapter;
 * tapping a folder calls showDir, tapping a file sends ACTION_VIEW with a MIME type from its
 * extension, and Back walks up until the download root. The listing is rebuilt on every onResume,
 * so files added meanwhile appear.
 */
package com.lenovo.livestorage.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.FileIconHandler;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The files downloaded to the phone (LiveStorage/download): folders open in place, files open in
 * the app that shows their type. Works without a server.
 */
public class MyDownLoadFragment extends BaseTitleBarFragment implements TitleManager.TitleMenuListener,
        AdapterView.OnItemClickListener {
    /** argument: the folder to show first (default the download folder) */
    public static final String DIR = "dir";
    /**
     * Absolute path of the download folder; Back stops here and the DIR argument must start with
     * it.
     */
    private String mRootDir;
    /**
     * Folder on screen; set in onCreateView and afterwards changed only through showDir.
     */
    private File mCurrentDir;
    private List<File> mFiles = new ArrayList<File>();
    private BaseAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_download_fragment, container, false);
        mRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiveStorage/download";
        String dir = getArguments() == null ? null : getArguments().getString(DIR);
        // A missing DIR, or one not starting with the root path, falls back to the download folder
        // itself.
        mCurrentDir = new File(dir != null && dir.startsWith(mRootDir) ? dir : mRootDir);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        ListView list = (ListView) view.findViewById(R.id.my_download_list);
        // The adapter reads mFiles on each call, so showDir can replace the list object and only
        // notify.
        mAdapter = new BaseAdapter() {
            public int getCount() {
                return mFiles.size();
            }

            public Object getItem(int position) {
                return mFiles.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates a new row only otherwise.
                View row = convertView != null ? convertView : LayoutInflater.from(getActivity()).inflate(R.layout.my_down_load_item, parent, false);
                File file = mFiles.get(position);
                ImageView icon = (ImageView) row.findViewById(R.id.my_download_item_icon);
                ((TextView) row.findViewById(R.id.my_download_item_name)).setText(file.getName());
                ((TextView) row.findViewById(R.id.my_download_item_time)).setText(Util.formatDateString(getActivity(), file.lastModified()));
                if (file.isDirectory()) {
                    icon.setImageResource(R.drawable.folder_icon);
                } else {
                    FileIconHandler.getInstance(getActivity()).setFileIcon(file.getAbsolutePath(), 0L, 0L, icon, 0);
                }
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listing here rather than in onCreateView refreshes the folder each time the page comes
        // back to the front.
        showDir(mCurrentDir);
    }

    private void showDir(File dir) {
        mCurrentDir = dir;
        // listFiles returns null when the folder does not exist or cannot be read; that case shows
        // the empty view.
        File[] files = dir.listFiles();
        mFiles = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        Collections.sort(mFiles, new Comparator<File>() {
            public int compare(File a, File b) {
                // Folders sort before files; within each kind names compare ignoring case, e.g.
                // A.txt before b.txt.
                return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());
            }
        });
        mEmptyView.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            showDir(file);
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FormatUtil.getFileSuffix(file.getName()));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type));
        } catch (Exception e) {
            // no app opens this type, or the system refuses a file Uri
        }
    }

    /** Goes up one folder; false at the download folder itself. */
    @Override
    public boolean onBackPressed() {
        // The null-parent test keeps getParentFile from ever handing showDir a null folder.
        if (mCurrentDir.getAbsolutePath().equals(mRootDir) || mCurrentDir.getParentFile() == null) {
            return false;
        }
        showDir(mCurrentDir.getParentFile());
        return true;
    }

    @Override
    void initTitle() {
        // Title without upload or settings buttons; search is titled and aimed at the folder on
        // screen.
        mTitleManager.showContentTitle(this);
        mTitleManager.setUpLoadButtonVisitble(false);
        mTitleManager.setSettingButtonVisitble(false);
        mTitleManager.initSearchListener(new TitleManager.SearchListener() {
            public String initSearchTitle() {
                return mCurrentDir.getName();
            }

            public String initSearchTargetDir() {
                return mCurrentDir.getAbsolutePath();
            }
        });
    }

    @Override
    public int initContentTitle() {
        return TitleManager.TITLE_FLAG_MY_DOWNLOAD;
    }

    @Override
    public String[] initMenu() {
        // No menu entries, so onSelectedMenuItem has nothing to handle.
        return new String[0];
    }

    @Override
    public void onSelectedMenuItem(int position) {
    }
}
