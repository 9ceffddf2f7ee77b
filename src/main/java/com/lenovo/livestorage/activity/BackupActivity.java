/*
 * Backup-type selection screen: the int extra under MODE_KEY picks which parts are shown and what
 * the bottom button and back key do. Checkbox states are loaded from BackupSettingDao, and any
 * change to the four type boxes recomputes the total size of the checked types. Per-type sizes are
 * loaded once on a background thread, and the handler redraws the total when they arrive. Leaving
 * through the button, or through back in setting mode, writes the selection to the DAO and
 * registers or unregisters the auto-backup listener.
 */
package com.lenovo.livestorage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;

/**
 * 备份类型选择页面，根据启动模式显示不同内容：
 * <p/>
 * 1 首次引导：选择备份的类型，可选择立即备份/自动备份
 * 2 设置进入：选择备份的类型
 * 3 主界面进入：选择备份的类型，点击下面按钮备份
 */
public class BackupActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * 首次引导进入
     */
    public static final int MODE_FIRST = 1;

    /**
     * 设置页面进入
     */
    public static final int MODE_SETTING = 2;

    /**
     * 主页面进入
     */
    public static final int MODE_HOME = 3;

    /**
     * 启动activity 所需要的参数 参数值 参考：MODE_FIRST、MODE_SETTING、MODE_HOME
     */
    public static final String MODE_KEY = "start";

    /**
     * Stays 0 when the extra is absent; then no case in initData, onClick or initSelectedFileSize
     * matches and the layout keeps its defaults.
     */
    private int mode;

    /**
     * title 显示的文字
     */
    private TextView title;

    /**
     * 备份提示信息
     */
    private TextView introduce;

    /**
     * 备份目录的路径值
     */
    private TextView backupPath;

    /**
     * title 上的返回按钮键
     */
    private ImageView back;

    /**
     * 所有显示备份类型的checkbox
     */
    private CheckBox checkPicture, checkMusic, checkVideo, checkDocument;

    /**
     * 备份类型对应的页面
     */
    private RelativeLayout layoutChoose;

    /**
     * 立即备份，自动备份
     */
    private LinearLayout layoutBackupNow;

    private CheckBox autoBackup, backupNow;

    /**
     * 选中的文件大小
     */
    private TextView totalSize;

    /**
     * 底部的观摩按扭
     */
    private Button visit;

    /**
     * The only message id this screen sends.
     */
    private static final int HANDLE_WHAT = 1;

    /**
     * Byte totals per type, indexed 0 picture, 1 music, 2 video, 3 document; null until the first
     * size request.
     */
    private long[] sizes;

    /**
     * Any message triggers a redraw of the total; the handler is created with the activity, so
     * this runs on the main thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            initSelectedFileSize();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(MODE_KEY)) {
                    mode = bundle.getInt(MODE_KEY);
                }
            }
        }
        init();
    }

    /**
     * 获取对应的控件编号确定其监听器
     */
    private void init() {
        title = (TextView) findViewById(R.id.common_title);
        introduce = (TextView) findViewById(R.id.backup_introduce);
        backupPath = (TextView) findViewById(R.id.backup_path_value);
        back = (ImageView) findViewById(R.id.common_back_btn);
        back.setOnClickListener(this);

        checkPicture = (CheckBox) findViewById(R.id.backup_picture_checkbox);
        checkPicture.setOnCheckedChangeListener(this);
        checkMusic = (CheckBox) findViewById(R.id.backup_music_checkbox);
        checkMusic.setOnCheckedChangeListener(this);
        checkVideo = (CheckBox) findViewById(R.id.backup_video_checkbox);
        checkVideo.setOnCheckedChangeListener(this);
        checkDocument = (CheckBox) findViewById(R.id.backup_document_checkbox);
        checkDocument.setOnCheckedChangeListener(this);
        layoutChoose = (RelativeLayout) findViewById(R.id.backup_choose);

        layoutBackupNow = (LinearLayout) findViewById(R.id.back_up_choose_backup);
        totalSize = (TextView) findViewById(R.id.backup_choose_size);
        autoBackup = (CheckBox) findViewById(R.id.backup_choose_auto_checkbox);

        visit = (Button) findViewById(R.id.back_up_choose_visit);
        visit.setOnClickListener(this);
        backupNow = (CheckBox) findViewById(R.id.back_up_choose_backup_checkbox);
        backupNow.setOnCheckedChangeListener(this);

        // Order matters: mode and views must be set before initData. initSelected fires
        // onCheckedChanged for every box whose state changes, which already recomputes the total;
        // the explicit call below covers the case where no box changed, and the first such call
        // starts loading the sizes.
        goneOtherView();
        initData();
        initSelected();
        initSelectedFileSize();

    }

    private void goneOtherView() {
        // Stays empty when there is no client info or no backup directory, so the label then shows
        // only the service prefix.
        String backupDir = "";
        if (LiveStorageApplication.getInstance().getClientInfo() != null) {
            backupDir = LiveStorageApplication.getInstance().getClientInfo().clientAutoBackupDir;
            if (backupDir == null) {
                backupDir = "";
            }
        }
        // Slashes become backslashes: if getShowPath returns "Backup/Phone" and the service name
        // is "NAS", the label reads \\NAS\Backup\Phone.
        backupDir = ClientInfosHelper.getInstance().getShowPath(backupDir).replaceAll("/", "\\\\");
        StringBuffer sb = new StringBuffer("\\\\" + LiveStorageApplication.getInstance().getServerInfo().serviceName + "\\");
        sb.append(backupDir);
        backupPath.setText(sb.toString());
        back.setImageResource(R.drawable.ic_title_back);
        // The shared title bar carries buttons meant for other screens; all of them are hidden
        // here.
        findViewById(R.id.title_spinner).setVisibility(View.GONE);
        findViewById(R.id.title_search_btn).setVisibility(View.GONE);
        findViewById(R.id.title_upload_btn).setVisibility(View.GONE);
        findViewById(R.id.title_setting_btn).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_log).setVisibility(View.GONE);
        findViewById(R.id.cb_title_file_select).setVisibility(View.GONE);
    }

    /**
     * 根据不同的跳转方式显示不同的数据
     */
    private void initData() {
        // MODE_FIRST shows the type list, the backup-now and auto-backup options and the button
        // with the common_button_stroll label. MODE_HOME hides the backup-now options and starts
        // with the backup button disabled until a non-zero size is selected. MODE_SETTING hides
        // the type layout and the button.
        switch (mode) {
            case MODE_FIRST:
                title.setText(R.string.homepage_backup_button_backup);
                introduce.setText(R.string.initbackup_hint_select_type1);
                layoutChoose.setVisibility(View.VISIBLE);
                layoutBackupNow.setVisibility(View.VISIBLE);
                visit.setVisibility(View.VISIBLE);
                visit.setText(R.string.common_button_stroll);
                break;
            case MODE_HOME:
                title.setText(R.string.homepage_backup_button_backup);
                introduce.setText(R.string.initbackup_hint_select_type1);
                layoutChoose.setVisibility(View.VISIBLE);
                layoutBackupNow.setVisibility(View.GONE);
                visit.setVisibility(View.VISIBLE);
                visit.setText(R.string.homepage_backup_button_backup);
                visit.setEnabled(false);
                break;
            case MODE_SETTING:
                title.setText(R.string.settingspage_backup_directory);
                introduce.setText(R.string.initbackup_hint_select_type2);
                layoutChoose.setVisibility(View.GONE);
                visit.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each box takes the stored setting; a type box that changes here runs onCheckedChanged and so
     * refreshes the total.
     */
    private void initSelected() {
        checkPicture.setChecked(BackupSettingDao.getInstance()
                .isAutoBackupPicture());
        checkMusic.setChecked(BackupSettingDao.getInstance()
                .isAutoBackupMusic());
        checkVideo.setChecked(BackupSettingDao.getInstance()
                .isAutoBackupVideo());
        checkDocument.setChecked(BackupSettingDao.getInstance()
                .isAutoBackupDocument());
        autoBackup.setChecked(BackupSettingDao.getInstance()
                .isAutoBackup());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_up_choose_visit:
                // The selection is written to the DAO first, in both modes, before a backup is
                // started or the screen changes.
                saveSelect();
                if (mode == MODE_FIRST) {
                    // When SharedPreferUtils reports this guide key as first-time and backup-now
                    // is checked, HomeActivity is started to run the backup and this screen
                    // returns early. Otherwise the backup starts here if it is checked, and the
                    // home screen opens either way.
                    if (SharedPreferUtils.isFirstGuideCling(this, "prefs_guide_first_home_backup") && backupNow.isChecked()) {
                        //首次引导且选择立即备份时，回到主页执行备份
                        LogUtil.d("TAG", "-------------------------");
                        HomeActivity.startActBackup(this);
                        finish();
                        return;
                    }
                    if (backupNow.isChecked()) {
                        doBackup();
                    }
                    goHomeActivity();
                } else if (mode == MODE_HOME) {
                    // Home mode backs up at once and then only closes, returning to the screen
                    // that started it.
                    doBackup();
                    finish();
                }
                break;
            case R.id.common_back_btn:
                dealKeyBack();
                break;
        }
    }

    /**
     * 返回键交给dealKeyBack处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is not called and false is returned, so dealKeyBack
        // alone decides what happens; other keys get the default handling.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dealKeyBack();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void goHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void doBackup() {
        BackupManager backupManager = LoadService.getBackupManager(getApplicationContext());
        // With no backup manager nothing is backed up, and the user sees the network-interrupt
        // toast instead.
        if (backupManager != null) {
            backupManager.backupAllSelectTypeFile(false);
        } else {
            ToastUtils.showLong(getApplicationContext(), R.string.common_error_network_interrupt);
        }
    }

    /**
     * 保存处理状态
     */
    private void saveSelect() {
        //同步选择的文件类型到数据库
        BackupSettingDao.getInstance().setAutoBackupPicture(checkPicture.isChecked());
        BackupSettingDao.getInstance().setAutoBackupMusic(checkMusic.isChecked());
        BackupSettingDao.getInstance().setAutoBackupVideo(checkVideo.isChecked());
        BackupSettingDao.getInstance().setAutoBackupDocument(checkDocument.isChecked());

        //判断是否需要自动备份
        boolean isChecked = autoBackup.isChecked();
        // Listener changes are skipped when no manager is available, but the auto-backup flag is
        // still stored below.
        BackupManager backupManager = LoadService.getBackupManager(LiveStorageApplication.getInstance());
        if (backupManager != null) {
            if (isChecked) {
                backupManager.registLinstener();
            } else {
                backupManager.unRegistLinstener();
            }
        }
        BackupSettingDao.getInstance().setAutoBackup(isChecked);
    }

    private void dealKeyBack() {
        // Only setting mode saves on back; in first and home mode, leaving by back does not write
        // checkbox changes to the DAO.
        if (mode == MODE_SETTING) {
            saveSelect();
        }
        if (mode == MODE_FIRST) {
            //首次引导中返回时进入主页
            goHomeActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the four type boxes affect the total; the backup-now box is also routed to this
        // listener but changes nothing here.
        switch (buttonView.getId()) {
            case R.id.backup_picture_checkbox:
            case R.id.backup_music_checkbox:
            case R.id.backup_video_checkbox:
            case R.id.backup_document_checkbox:
                initSelectedFileSize();
                break;

        }
    }

    private void initSelectedFileSize() {
        long allSize = getSelectedTotalSize();
        if (totalSize != null) {
            totalSize.setText(Formatter.formatFileSize(this, allSize));
        }
        // Only MODE_HOME reacts: its backup button is enabled exactly while the checked types add
        // up to a non-zero byte count, and the other modes leave the button alone.
        if (allSize == 0) {
            switch (mode) {
                case MODE_FIRST:
                    break;
                case MODE_HOME:
                    visit.setEnabled(false);
                    break;
                case MODE_SETTING:
                    break;
            }
        } else {
            switch (mode) {
                case MODE_FIRST:
                    break;
                case MODE_HOME:
                    visit.setEnabled(true);
                    break;
                case MODE_SETTING:
                    break;
            }
        }

    }

    private long getSelectedTotalSize() {
        // The first call allocates a zeroed array and starts the background load, so it returns 0
        // at once; when the load finishes, the handler calls back in and the real sizes are used.
        if (sizes == null) {
            sizes = new long[4];
            getAllSize();
        }

        long total = 0;
        // Example: with sizes {100, 50, 0, 30} and pictures and documents checked, the total is
        // 100 + 30 = 130 bytes.
        if (checkPicture.isChecked()) {
            total += sizes[0];
        }
        if (checkMusic.isChecked()) {
            total += sizes[1];
        }
        if (checkVideo.isChecked()) {
            total += sizes[2];
        }
        if (checkDocument.isChecked()) {
            total += sizes[3];
        }
        return total;
    }

    private void getAllSize() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Replaces the whole array rather than filling the zeroed one, then sends a
                // message so the total is redrawn on the main thread.
                sizes = FileLoader.instance(getApplicationContext()).getBackupFielTypeSize();
                handler.sendEmptyMessage(HANDLE_WHAT);

            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending redraw so initSelectedFileSize does not touch views after the activity
        // is destroyed.
        if (handler != null) {
            handler.removeMessages(HANDLE_WHAT);
        }
        super.onDestroy();
    }
}
