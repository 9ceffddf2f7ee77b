/*
 * Shows one modal dialog inside an otherwise empty activity for the backup and upload flows, then
 * finishes the activity. The static show...Activity methods pack extras into an Intent. onCreate
 * reads them back to pick a mode, and showAlertDialog maps that mode to one of the create...Dialog
 * builders. The backup and rename dialogs read the autoBackupDir, totalSize, fileOldName and
 * filePath fields that onCreate sets, so those fields must be filled before showAlertDialog runs.
 * Button choices are passed on to BackupManager or UploadManager, and the buttons or the dialog's
 * dismissal end the activity.
 */
package com.lenovo.livestorage.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.load.UploadManager;
import com.lenovo.livestorage.utils.ClientInfosHelper;

/**
 * This activity is to show Dialog, for the flow of <br>
 * Backup <br>
 * Upload
 * 这个Activity不是一个UI Activity 它只是弹出来一个Dialog
 * 但是抽象成Activity的流程，能够快速给出提示信息
 *
 */
public class ShowDialogActivity extends BaseActivity {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "ShowDialogActivity";
	/**
	 * 备份完成后提示 备份文件夹 KEY
	 */
	private static final String KEY_BACKUP_DIR = "autoBackupDir";
	/**
	 * 备份完成后提示 备份总文件字节数 KEY
	 */
	private static final String KEY_BACKUP_TOTALSIZE = "backupTotalSize";
	/**
	 * 上传重名提示 文件原名KEY
	 */
	private static final String KEY_UPLOAD_OLDNAME = "uploadOldName";
	/**
	 * 上传重名提示 文件全路径
	 */
	private static final String KEY_UPLOAD_FILEPATH = "uploadFilePath";
	/**
	 * 弹出对话框 模式
	 */
	private static final String KEY_ALERT_MODE = "alertDialogMode";
	
	/**
	 * 显示在对话框的备份文件夹
	 */
	private String autoBackupDir = "";
	/**
	 * 显示在备份对话框的提示 文件总大小
	 */
	private long totalSize = 0;
	/**
	 * 显示在上传重名的对话框 旧名称
	 */
	private String fileOldName = "";
	/**
	 * 文件全路径 
	 */
	private String filePath = "";
	/**
	 * 当前显示的对话框
	 */
	private LiveStorageAlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//show dialog
		Intent intent = getIntent();
		// Any path that shows no dialog falls through to the finish at the end, so a missing
		// intent, missing extras or invalid values close the activity at once.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The three key groups are tested in order with else-if, so a bundle carrying both
				// backup keys never reaches the rename or mode branches, even when its values fail
				// the check below; for example a backup dir with totalSize 0 ends in finish.
				if(bundle.containsKey(KEY_BACKUP_DIR) && bundle.containsKey(KEY_BACKUP_TOTALSIZE)){
					//备份完成提示
					autoBackupDir = bundle.getString(KEY_BACKUP_DIR);
					totalSize = bundle.getLong(KEY_BACKUP_TOTALSIZE);
					// Both values must be usable: a null or empty dir, or a size of zero or less,
					// shows nothing.
					if(!TextUtils.isEmpty(autoBackupDir) && totalSize > 0){
						//备份完成对话框弹出
						showAlertDialog(1);
						// Returning skips the finish below; the dialog's own listeners end the
						// activity later.
						return;
					}
				} else if(bundle.containsKey(KEY_UPLOAD_OLDNAME) && bundle.containsKey(KEY_UPLOAD_FILEPATH)){
					//上传重名提示
					fileOldName = bundle.getString(KEY_UPLOAD_OLDNAME);
					filePath = bundle.getString(KEY_UPLOAD_FILEPATH);
					// Both strings are needed, since the rename message shows fileOldName and
					// dealSelector later hands filePath to UploadManager.
					if(!TextUtils.isEmpty(fileOldName) && !TextUtils.isEmpty(filePath)){
						//上传重名提示
						showAlertDialog(2);
						return;
					}
				} else if(bundle.containsKey(KEY_ALERT_MODE)){
					// getInt yields 0 when the key holds no int, which the next check treats as no
					// dialog.
					int mode = bundle.getInt(KEY_ALERT_MODE);
					// 0 表示无对话框
					if(mode != 0){
						// Modes outside 1 to 8 still reach showAlertDialog, whose default case
						// finishes the activity.
						showAlertDialog(mode);
						return;
					}
				}
			}
		}
		finish();
	}

	/**
	 * 按下返回按键即无效
	 */
	@Override
	public void onBackPressed() {
		// Does not call super, so back presses that reach the activity do not finish it.
		return;
	}

	/**
	 * 根据模式选择对话框并弹出
	 * 
	 * @param mode
	 */
	private void showAlertDialog(int mode) {
		// Modes 1 and 2 depend on the fields set in onCreate; modes 3 to 8 are plain
		// title-and-message dialogs built by createAlertDialog.
		switch (mode) {
		case 1:// 备份成功提示
			mDialog = createBackupSuccessDialog();
			break;
		case 2:// 重名提示
			mDialog = createReNameDialog();
			break;
		case 3:// 服务器端存储空间不足
			mDialog = createServerDiskNoSpaceDialog();
			break;
		case 4:// 无硬盘
			mDialog = createNoDeskDialog();
			break;
		case 5:// 上传服务端错误
			mDialog = createUploadServerError();
			break;
		case 6:// 下载服务端错误
			mDialog = createDownloadServerError();
			break;
		case 7:// 上传本地错误
			mDialog = createUploadLocalError();
			break;
		case 8:// 下载本地错误
			mDialog = createDownloadLocalError();
			break;

		default:
			mDialog = null;
			break;
		}

		if (mDialog != null) {
			// Marked non-cancelable; the cancel and dismiss listeners both call finish, so the
			// activity ends however the dialog closes.
			mDialog.setCancelable(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			// Each button dismisses the dialog, so the dismiss path also lands here after any
			// button press.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			mDialog.show();
		} else {
			// An unknown mode has no dialog to wait for, so the activity ends immediately.
			finish();
		}
	}

	/**
	 * 创建下载本地错误提示对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createDownloadLocalError() {
		return createAlertDialog(R.string.dialog_error_title,
				R.string.dialog_message_download_loacl_error);
	}

	/**
	 * 创建上传本地错误提示对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createUploadLocalError() {
		return createAlertDialog(R.string.dialog_error_title,
				R.string.dialog_message_upload_loacl_error);
	}

	/**
	 * 创建下载服务器错误提示对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createDownloadServerError() {
		return createAlertDialog(R.string.dialog_error_title,
				R.string.dialog_message_download_server_error);
	}

	/**
	 * 创建上传服务器错误提示对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createUploadServerError() {
		return createAlertDialog(R.string.dialog_error_title,
				R.string.dialog_message_upload_server_error);
	}

	/**
	 * 创建无硬盘提示对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createNoDeskDialog() {
		return createAlertDialog(R.string.dialog_error_title,
				R.string.dialog_message_backup_error);
	}

	/**
	 * 创建服务器端空间不足的提示对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createServerDiskNoSpaceDialog() {
		return createAlertDialog(R.string.dialog_toast_title,
				R.string.dialog_toast_message_backup);
	}
	
	/**
	 * 创建最普通的弹出对话框 
	 * 
	 * @param titleId
	 *            对话框标题的资源id
	 * @param messageId
	 *            对话框信息的资源id
	 * @return 返回一个已经设置好的对话框
	 */
	private LiveStorageAlertDialog createAlertDialog(int titleId, int messageId) {
		// A single confirm button that dismisses and finishes; the six plain dialogs for modes 3
		// to 8 are all built here.
		return new LiveStorageAlertDialog.Builder(this)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(R.string.common_button_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).create();
	}

	/**
	 * 创建重命名对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createReNameDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.select_rename_dialog_view, null);
		final TextView message = (TextView) view
				.findViewById(R.id.select_rename_message);
		final CheckBox isCheck = (CheckBox) view
				.findViewById(R.id.select_rename_check_checkbox);
		String messageFormat = getResources().getString(R.string.dialog_select_rename_message);
		// fileOldName fills the placeholder in the localized format string, so the user sees which
		// file already exists.
		String messageText = String.format(messageFormat, fileOldName);
		message.setText(messageText);
		// Each button passes its choice code to dealSelector along with the checkbox state:
		// neutral (cover) sends 1, positive (use new name) sends 2, negative (cancel) sends 3.
		return new LiveStorageAlertDialog.Builder(this)
				.setTitle(R.string.dialog_select_rename_title)
				.setView(view)
				.setNegativeButton(
						R.string.dialog_select_rename_selector_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								boolean isChecked = isCheck.isChecked();
								LogUtil.i(TAG,
										"showDialog()... chooseId = 3 isChecked = "
												+ isChecked);
								dealSelector(3, isChecked);
								dialog.dismiss();
								finish();
							}
						})
				.setPositiveButton(
						R.string.dialog_select_rename_selector_usenewname,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								boolean isChecked = isCheck.isChecked();
								LogUtil.i(TAG,
										"showDialog()... chooseId = 2 isChecked = "
												+ isChecked);
								dealSelector(2, isChecked);
								dialog.dismiss();
								finish();
							}
						})
				.setNeutralButton(R.string.dialog_select_rename_selector_cover,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								boolean isChecked = isCheck.isChecked();
								LogUtil.i(TAG,
										"showDialog()... chooseId = 1 isChecked = "
												+ isChecked);
								dealSelector(1, isChecked);
								dialog.dismiss();
								finish();
							}
						}).create();
	}

	/**
	 * 创建备份成功提示对话框
	 * 
	 * @return
	 */
	private LiveStorageAlertDialog createBackupSuccessDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.backup_success_dialog_view, null);
		final TextView backupPath = (TextView) view
				.findViewById(R.id.backup_success_dialog_path);
		final TextView delectFile = (TextView) view
				.findViewById(R.id.backup_success_dialog_delect_text);
		final CheckBox isDelectFiles = (CheckBox) view
				.findViewById(R.id.backup_success_dialog_delect_checkbox);

		// Builds a network-share style path: with serviceName srv and a shown path Photos/Camera,
		// every slash becomes a backslash and the prefix adds two leading backslashes and a
		// separator, giving \\srv\Photos\Camera.
		String backupPathText = ClientInfosHelper.getInstance()
				.getShowPath(autoBackupDir).replaceAll("/", "\\\\");
		StringBuffer sb = new StringBuffer("\\\\"
				+ LiveStorageApplication.getInstance().getServerInfo().serviceName + "\\");
		sb.append(backupPathText);

		// The checkbox label appends the backup's total size in parentheses, formatted as a
		// readable size by Formatter.formatFileSize.
		String checkBoxText = new StringBuilder(getResources().getString(R.string.dialog_backuped_message_delete_source))
			.append("(").append(Formatter.formatFileSize(this, totalSize)).append(")").toString();
		backupPath.setText(sb.toString());
		delectFile.setText(checkBoxText);
		return new LiveStorageAlertDialog.Builder(
				ShowDialogActivity.this)
				.setTitle(R.string.dialog_backuped_title)
				.setView(view)
				.setPositiveButton(R.string.common_button_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 判断CheckBox是否被选中，决定是否删除手机已备份的文件
								doDelect(isDelectFiles.isChecked());
								dialog.dismiss();
								finish();
							}
						}).create();
	}

	/**
	 * 备份完成后根据删除选择删除设备上备份过的照片
	 * 
	 * @param isDelect
	 */
    private void doDelect(boolean isDelect) {
    	// When LoadService returns no manager, the choice is dropped; otherwise the checkbox value
    	// is passed even when false, leaving the decision to BackupManager.
    	BackupManager backupManager = LoadService.getBackupManager(this);
		if (backupManager != null) {
			backupManager.delectFiles(isDelect);
		}
	}
	
    /**
     * 上传的重名处理
     * @param mode
     * @param isChecked
     */
    private void dealSelector(final int mode, final boolean isChecked) {
    	
    	// Copies the field into a final local so the delayed Runnable uses the path that belonged
    	// to this dialog.
    	final String path = filePath;
		
		// The Handler is bound to the application's main looper, so the Runnable still runs after
		// this activity has finished.
		Handler handler = new Handler(LiveStorageApplication.getInstance().getMainLooper());
		
		// The choice reaches UploadManager about two seconds after the click: the 1000 ms post
		// delay plus the 1000 ms sleep inside run.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
			
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// If getInstance gives null, the choice is not delivered.
				UploadManager manager = UploadManager.getInstance();
				if(manager != null){
					manager.dealSelector(path, mode, isChecked);
				}
			}
		}, 1000);
	}
    
    /**
     * 显示对话框 备份成功后提示
     * 
     * @param context
     *            弟一个参数是上下文环境
     * @param backupDir
     *            第二个参数是备份的文件夹
     * @param totalSize
     *            第三个参数是备份的文件总字节数
     */
	public static void showBackupSuccessDialogActivity(Context context,
			String backupDir, long totalSize) {
		Intent intent = new Intent(context, ShowDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_BACKUP_DIR, backupDir);
		bundle.putLong(KEY_BACKUP_TOTALSIZE, totalSize);
		intent.putExtras(bundle);
		// FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context such as a
		// service, where Android requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 启动 重命名提示对话框
	 * 
	 * @param context
	 * @param oldName
	 * @param filePath
	 */
	public static void showRenameDialogActivity(Context context,
			String oldName, String filePath) {
		Intent intent = new Intent(context, ShowDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_UPLOAD_OLDNAME, oldName);
		bundle.putString(KEY_UPLOAD_FILEPATH, filePath);
		intent.putExtras(bundle);
		// Uses the same new-task flag; onCreate needs both strings to be non-empty, or the
		// activity just finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 显示各种普通对话框
	 * @param context
	 * @param mode
	 */
	public static void showAlertDialogActivity(Context context, int mode) {
		Intent intent = new Intent(context, ShowDialogActivity.class);
		Bundle bundle = new Bundle();
		// Mode values 1 to 8 pick the dialog in showAlertDialog; 0 or any other value finishes
		// without showing anything.
		bundle.putInt(KEY_ALERT_MODE, mode);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
