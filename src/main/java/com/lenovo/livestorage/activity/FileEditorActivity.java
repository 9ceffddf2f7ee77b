/*
 * Hosts a single fragment container and switches it between an editor fragment, a backup-message
 * fragment, an all-files fragment and a client-list fragment. onCreate takes the file list handed
 * over through the application singleton or the saved state, reads the operation type and counts
 * from the intent, then shows the editor fragment. setChecked reloads the client fields from the
 * application and calls setFragment, which swaps the container through replaceFragment.
 * replaceFragment records the shown fragment so that a back press first asks that fragment and
 * otherwise falls back to the editor fragment.
 */
package com.lenovo.livestorage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.AllClientFragment;
import com.lenovo.livestorage.fragment.AllFilesFragment;
import com.lenovo.livestorage.fragment.BackupMessageFragment;
import com.lenovo.livestorage.fragment.FileEditorFragment;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.ArrayList;

public class FileEditorActivity extends BaseActivity{
    public static final String TAG = "FileEditorActivity";

    private FileEditorFragment mFileEditorFragment;
    private BackupMessageFragment mBackupMessageFragment;
    private AllFilesFragment mAllFilesFragment;
    private AllClientFragment mAllClientFragment;

    public static final String FILEINFO_LIST_OPERATION_TYPE_KEY = "fileinfo_list_operation_type";
    public static final String FILEINFO_LIST_COUNT_KEY = "fileinfo_list_count";
    private static final String FILEINFO_LIST_KEY = "fileinfo_list";

    public int type;
    /**
     * Null when the intent carries no count extra.
     */
    public int fileCountArray[];
    public ArrayList<FileInfo> mFileInfos;
    /**
     * Overwritten from the application object on every setChecked call, so any value set earlier
     * does not survive a tab change.
     */
    public String clientId = "";
    public ClientInfo clientInfo;


    /**
     * The last fragment passed to replaceFragment; onBackFragment chooses its branch by this
     * fragment's type.
     */
    private Fragment mCurrentFragment;

    public static final int TAB_INDEX_HOME = 0;
    public static final int TAB_INDEX_MY_BACKUP = 1;
    public static final int TAB_INDEX_ALL_FILES = 2;
    public static final int TAB_INDEX_ALL_CLIENT = 3;
    public static final int TAB_INDEX_COUNT = 4;

    public int[] repcountLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        final Intent intent = getIntent();
        // The caller must store the list in the application object before starting this activity.
        // It is copied and then cleared so it only serves this launch; a re-created activity takes
        // it from its saved state.
        mFileInfos   = savedInstanceState != null ? savedInstanceState.<FileInfo>getParcelableArrayList(FILEINFO_LIST_KEY)
                : new ArrayList<FileInfo>(LiveStorageApplication.getInstance().getFileInfoList());
        LiveStorageApplication.getInstance().setFileInfoList(null);
        // Defaults to 0 when the caller sets no operation type.
        type = intent.getIntExtra(FILEINFO_LIST_OPERATION_TYPE_KEY, 0);
        fileCountArray = intent.getIntArrayExtra(FILEINFO_LIST_COUNT_KEY);

        goFileEditorFragment();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(FILEINFO_LIST_KEY, mFileInfos);
    }

    protected void onResume(){
        LogUtil.d(TAG, "homeActivity onresume()");
        super.onResume();

    }

    private void replaceFragment(Fragment fragment) {
        LogUtil.d("Fragment", "replaceFragment");
        mCurrentFragment = fragment;
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.message_fragment, fragment);
        // Commits even after the state has been saved, so a switch made late in the lifecycle does
        // not throw, though it may be lost if the activity is re-created.
        ft.commitAllowingStateLoss();
    }

    public void setFragment(int tag) {
        LogUtil.d("Fragment", "setFragment");
        switch (tag) {
            case TAB_INDEX_HOME:
                // The editor fragment is created once and then reused. The backup and all-files
                // fragments are rebuilt on every switch, so they always start fresh.
                if (mFileEditorFragment == null) {
                    mFileEditorFragment = new FileEditorFragment();
                }
                replaceFragment(mFileEditorFragment);

                break;
            case TAB_INDEX_MY_BACKUP:
                mBackupMessageFragment = null;
                mBackupMessageFragment = new BackupMessageFragment(0);
                replaceFragment(mBackupMessageFragment);
                break;
            case TAB_INDEX_ALL_FILES:
                mAllFilesFragment = null;
                mAllFilesFragment = new AllFilesFragment();
                replaceFragment(mAllFilesFragment);
                break;
        }
    }


    public void setChecked(int checkedId) {
        // These fields are read before the switch so that the new fragment sees the application's
        // current client.
        clientInfo = LiveStorageApplication.getInstance().getClientInfo();
        clientId = LiveStorageApplication.getInstance().getClientId();
        switch(checkedId) {
            case R.id.all_client:
                setFragment(TAB_INDEX_HOME);
                break;
            case R.id.backup:
                setFragment(TAB_INDEX_MY_BACKUP);
                break;
            case R.id.all_files:
                setFragment(TAB_INDEX_ALL_FILES);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        onBackFragment();

    }
    public void onBackFragment(){
        // A hosted fragment returns false from onBackPressed when it has nothing left to undo; the
        // editor fragment is then shown instead of closing the activity. For example, back on the
        // all-files list returns false, so the editor appears, and a second back finishes the
        // activity.
        if (mCurrentFragment instanceof AllFilesFragment
                && mAllFilesFragment != null) {
            if (!mAllFilesFragment.onBackPressed()) {
                goFileEditorFragment();
            }
        } else if (mCurrentFragment instanceof BackupMessageFragment
                && mBackupMessageFragment != null) {
            if (!mBackupMessageFragment.onBackPressed()) {
                goFileEditorFragment();
            }
        } else if (mCurrentFragment instanceof AllClientFragment
                && mAllClientFragment != null) {
            if (!mAllClientFragment.onBackPressed()) {
                goFileEditorFragment();
            }
        } else {
            // This covers the editor fragment and any other current fragment, so back takes the
            // activity's default action.
            super.onBackPressed();
        }
    }


    public void goFileEditorFragment(){
        setChecked(R.id.all_client);
    }

    public void goMyBackMessageFragment(String clientID,ClientInfo clientInfo,int backTag){
        // With backTag 2, the editor fragment is shown first and then replaced at once. setChecked
        // also reloads clientId and clientInfo from the application, so the assignments below must
        // follow it for the passed values to win.
        if(backTag == 2){
            setChecked(R.id.all_client);
        }
        this.clientId = clientID;
        this.clientInfo = clientInfo;
        mBackupMessageFragment=null;
        mBackupMessageFragment = new BackupMessageFragment(backTag);
        replaceFragment(mBackupMessageFragment);
    }

    public void goAllClientFragment(){
        // setChecked shows the editor fragment and refreshes the client fields, then the client
        // list replaces it. Unlike the backup fragment, the client list is kept once created.
        setChecked(R.id.all_client);
        if(mAllClientFragment==null){
            mAllClientFragment = new AllClientFragment();
        }
        replaceFragment(mAllClientFragment);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
