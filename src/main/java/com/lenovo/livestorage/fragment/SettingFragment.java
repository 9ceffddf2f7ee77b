/*
 * Main settings screen that binds four navigation rows to SettingActivity's navigation methods and
 * an auto-backup switch. The switch is stored through BackupSettingDao, enables or disables the
 * directory row, and starts or stops backup through the BackupManager. The directory row's summary
 * lists the enabled backup categories. It is rebuilt on every resume, so category changes made on
 * the backup screen show up on return. initData must run before updateDirectorySummary because the
 * summary is built from the labels it loads.
 */
package com.lenovo.livestorage.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SettingActivity;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.view.SettingBuckupTypeNormalView;
import com.lenovo.livestorage.view.SettingNormalView;
import com.lenovo.livestorage.view.SettingSwitchView;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SETTING";
    private SettingBuckupTypeNormalView mDirectory;
    private SettingNormalView mSwitchPC;
    private SettingNormalView mAbout;
    private SettingNormalView mShare;
    private SettingSwitchView mAutoBackup;
    
    /**
     * Localized category labels, loaded once in initData and joined into the directory row
     * summary.
     */
    private String albumRes;
    private String musicRes;
    private String videoRes;
    private String documentRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        // Loads the labels here so they are set before onResume builds the summary.
        initData();
        mDirectory = (SettingBuckupTypeNormalView) view.findViewById(R.id.setting_directory);
        mSwitchPC = (SettingNormalView) view.findViewById(R.id.setting_switch_pc);
        mAbout = (SettingNormalView) view.findViewById(R.id.setting_about);
        mShare = (SettingNormalView) view.findViewById(R.id.setting_share);
        mAutoBackup = (SettingSwitchView) view.findViewById(R.id.setting_auto_backup);
        
        mDirectory.setOnClickListener(this);
        mSwitchPC.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mShare.setOnClickListener(this);
       
        // The switch gets its stored state before the listener is attached at the next step. That
        // way this initial setChecked cannot fire onCheckedChanged and start a full backup just
        // because the screen opened.
        boolean isAutoBackup = BackupSettingDao.getInstance().isAutoBackup();
        mAutoBackup.setChecked(isAutoBackup);
        // The directory row can only be used while auto-backup is on.
        mDirectory.setEnabled(isAutoBackup);
        mAutoBackup.getSwitchBtn().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d(TAG, "mAutoBackup.onCheckedChanged()... isChecked = "
                        + isChecked);
                // The new value is saved first, then the row is updated, then the backup manager
                // is told.
                BackupSettingDao.getInstance().setAutoBackup(isChecked);
                mDirectory.setEnabled(isChecked);
                BackupManager backupManager = LoadService
                        .getBackupManager(LiveStorageApplication.getInstance());
                // With no backup manager, only the saved setting and the row's enabled state
                // change.
                if (backupManager != null) {
                    if (isChecked) {
                        // Turning on starts a backup of every selected type (called with false)
                        // and registers the manager's listener. Turning off only unregisters that
                        // listener in this code.
                        backupManager.backupAllSelectTypeFile(false);
                        backupManager.registLinstener();
                    } else {
                        backupManager.unRegistLinstener();
                    }
                }
            }
        });
        return view;
    }

    private void initData() {
        Resources mResources = getResources();
        albumRes = mResources.getString(R.string.common_title_photoalbum);
        musicRes = mResources.getString(R.string.common_title_music);
        videoRes = mResources.getString(R.string.common_title_video);
        documentRes = mResources.getString(R.string.common_title_document);
    }

    @Override
    public void onResume() {
        // Rebuilds the summary on each resume so it matches the DAO after returning from the
        // backup screen.
        updateDirectorySummary();
        super.onResume();
    }
    
    private void updateDirectorySummary() {
        // Each enabled category adds "label,". If album and video are enabled, the builder holds
        // "album,video,", and the trailing comma is then removed to give "album,video". With none
        // enabled the summary is an empty string.
        StringBuilder summary = new StringBuilder();
        if (BackupSettingDao.getInstance().isAutoBackupPicture()) {
            summary.append(albumRes + ",");
        }

        if (BackupSettingDao.getInstance().isAutoBackupMusic()) {
            summary.append(musicRes + ",");
        }

        if (BackupSettingDao.getInstance().isAutoBackupVideo()) {
            summary.append(videoRes + ",");
        }
        
        if (BackupSettingDao.getInstance().isAutoBackupDocument()) {
            summary.append(documentRes + ",");
        }
        // The guard stops deleteCharAt from running on an empty builder.
        if (summary.length() > 0) {
            summary.deleteCharAt(summary.length() - 1);
        }
        LogUtil.d(TAG, "SettingFragment.updateDirectory()...Summary :"+summary.toString());
        mDirectory.setSummary(summary.toString());
    }
    

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the host is a SettingActivity, because the navigation methods
        // live there.
        if (getActivity() instanceof SettingActivity) {
            SettingActivity activity = (SettingActivity) getActivity();
            switch (v.getId()) {
                case R.id.setting_directory:
                    activity.gotoBackup();
                    break;
                case R.id.setting_switch_pc:
                    activity.gotoSwichPC();
                    break;
                case R.id.setting_about:
                    activity.gotoAbout();
                    break;
                case R.id.setting_share:
                    activity.gotoShare();
                    break;
                default:

                    break;
            }
        }
    }
}
