/*
 * Shows the screen where the user picks a storage server and logs in, and keeps it in step with
 * LoginService. The activity starts that service if it is not running and then reaches it through
 * its static instance. Broadcasts on three actions (DEVICE, CONNECT, LOGIN) carry an int under
 * "SERVICE_MESSAGE", and that int picks which of five panels is visible; the choice is recorded in
 * showMode. Tapping a device calls connetToServer, which uses a saved password, asks for one, or
 * connects with an empty one. A successful login moves on to HomeActivity, or to BackupActivity on
 * the first backup setup. When no server can be reached, a saved last-login device turns Next into
 * a shortcut to MyDownLoadActivity.
 */
package com.lenovo.livestorage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.DeviceAdapter;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.TypefaceUtils;
import com.lenovo.livestorage.view.DeviceListItem;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "LOGIN";

	/**
	 * Panel identifiers stored in showMode and compared by onResume, onClick and the receiver;
	 * only their distinctness matters.
	 */
	private static final int SHOWMODE_SCANNING = 1 ;
	private static final int SHOWMODE_DEVICE_LIST = 2 ;
	private static final int SHOWMODE_NODEVICE= 3 ;
	private static final int SHOWMODE_DISCONNECT= 4 ;
	private static final int SHOWMODE_NOWIFI = 5 ;

	/**
	 * Set only by the show*View methods, so it names the panel last drawn; it stays 0 if initData
	 * meets an unhandled content-area type.
	 */
	private int showMode ;
	private Button next ;
	private TextView openWifi ;
	private TextView titleView ;
	private ImageView titleRefresh  ;
	private ListView mDeviceList ;
	private DeviceAdapter mDeviceAdapter ;
	//当前用户选中的一个设备
	private Device mSelectedDevice ;
	//用于弹出对话框
	private LayoutInflater mInflater ;
	//登录时输入密码的窗口
	private LiveStorageAlertDialog mLoginDialog ;
	private TextView errorTitle ;
	/**
	 * May still be null right after startService; the receiver and onCreate both call getInstance
	 * again, and every use is null-checked.
	 */
	private LoginService service ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The instance is fetched right after startService. The code allows it to still be null;
		// then initData shows the scanning panel, and the first broadcast fetches the instance
		// again.
		if (!LoginService.isServiceRunning(getApplicationContext())) {
			LogUtil.d(TAG, "activity onCreate()...service not running and begin to start service");
			Intent intent = new Intent(LoginActivity.this, LoginService.class) ;
			startService(intent) ;
		} 
		if (service == null) {
			service = LoginService.getInstance(); 
		}
		if (service != null) {
			service.setNeedLogin(false) ;
		}
		if (service == null) {
			LogUtil.d(TAG, "activity onCreate()...get service is null");
		}
		//注册广播,接受service发送过来的信息
		IntentFilter intentFilter = new IntentFilter() ;
		// These action strings must match those checked in loginReceiver; registration here is
		// paired with unregisterReceiver in onDestroy.
		intentFilter.addAction("com.lenovo.livestorage.LoginService.DEVICE") ;
		intentFilter.addAction("com.lenovo.livestorage.LoginService.CONNECT") ;
		intentFilter.addAction("com.lenovo.livestorage.LoginService.LOGIN") ;
		registerReceiver(loginReceiver, intentFilter) ;

		// initView must run before initData, because every show*View method touches views and the
		// adapter that initView sets up.
		initView() ;
		initData() ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//用户取消之后, 会将登录请求清空
		mProgressDialog
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (service != null && service.isLogining()) {
						service.clearAllLoginRequest() ;
					}
				}
			});
		
		// Redraws the list from service.getSearchedDevices() so the adapter matches the service's
		// current list when the activity comes back to the front.
		if (showMode == SHOWMODE_DEVICE_LIST) {
			showDeviceListView();
		}
	}

	/**
	 * Given to the adapter for each row. It ignores null items, replaces any earlier selection and
	 * starts connecting at once, with no confirm step.
	 */
	private DeviceListItem.OnClickDevicesItemListener mListener = new DeviceListItem.OnClickDevicesItemListener() {
		
		@Override
		public void onClickItem(DeviceListItem item) {
			if (item != null) {
				LogUtil.d(TAG, "onClickItem()...item is " + item.getDevice().getName()) ;
				mSelectedDevice = item.getDevice() ;
				connetToServer() ;
			}
		}
	} ;

	private void initView() {
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		titleView = (TextView)findViewById(R.id.login_title_text);
		titleRefresh = (ImageView)findViewById(R.id.login_title_refresh);
		titleRefresh.setOnClickListener(this);
		next = (Button)findViewById(R.id.login_button_next);
		next.setOnClickListener(this);
		openWifi = (TextView)findViewById(R.id.login_info_nowifi_button);
		openWifi.setOnClickListener(this);
		errorTitle = (TextView)findViewById(R.id.login_info_error_title);

		// The adapter starts empty; showDeviceListView fills it through refreshData.
		mDeviceAdapter = new DeviceAdapter(LoginActivity.this, new ArrayList<Device>(),mListener) ;
		mDeviceList = (ListView)findViewById(R.id.login_info_devicelist_list);
		mDeviceList.setAdapter(mDeviceAdapter);
	}

	/**
	 * Maps the service's current content-area state to a panel, so a recreated activity shows a
	 * scan already in progress. A type not in the switch leaves the layout and showMode unchanged.
	 */
	private void initData() {
		LogUtil.d(TAG, "activity initData()...");
		//首次扫描
		if (service == null) {
			LogUtil.d(TAG, "activity initData()...service == null") ;
			showSacningView() ;
		} else {
			LogUtil.d(TAG, "activity initData()...service != null") ;
			LoginService.ContentAreaType type = service.getContentAreaType() ;
			switch (type) {
			case LOADING_DEVICES:
				showSacningView() ;
				break;
			case LIST_DEVICES:
				showDeviceListView() ;
				break ;
			case NO_DEVICES :
				showNoDeviceView() ;
				break ;
			case NO_WIFI :
				showNoWifiView() ;
				break ;
			default:
				break ;
			}
		}
	}

	/**
	 * While scanning, Next is shown but disabled and the title refresh icon is hidden, so no
	 * second scan can start from this panel.
	 */
	private void showSacningView() {
		LogUtil.d(TAG, "activity showSacningView()...");
		showMode = SHOWMODE_SCANNING ;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, true);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, false);
		showView(R.id.login_info_nowifi, false);

		next.setVisibility(View.VISIBLE) ;
		next.setText(R.string.common_button_next);
		next.setEnabled(false);
		titleRefresh.setVisibility(View.GONE);
	}

	/**
	 * With a non-empty device list, Next becomes a Refresh button. With a null or empty list, a
	 * new scan starts instead and the list panel stays up with its previous rows. If service is
	 * null, refreshDLNAService does nothing.
	 */
	private void showDeviceListView() {
		LogUtil.d(TAG, "activity showDeviceListView()...");
		showMode = SHOWMODE_DEVICE_LIST ;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, true);
		showView(R.id.login_info_error, false);
		showView(R.id.login_info_nowifi, false);

		List<Device> devices = new ArrayList<Device>() ;
		if (service != null) {
			devices = service.getSearchedDevices();
		}
		if (devices != null && devices.size() != 0) {
			mDeviceAdapter.refreshData(devices) ;
			next.setVisibility(View.VISIBLE);
			next.setText(R.string.common_button_refresh);
			next.setEnabled(true);
			titleRefresh.setVisibility(View.GONE);
		} else {
			LogUtil.d(TAG, "activity showDeviceListView()...getDeviceList == null");
			refreshDLNAService() ;
		}
	}

	/**
	 * The error panel is reused for "no server found". When a last-login device is saved, Next
	 * becomes "My Download" and rescanning moves to the title refresh icon; otherwise Next
	 * rescans.
	 */
	private void showNoDeviceView() {
		LogUtil.d(TAG, "activity showNoDeviceView()...");
		showMode = SHOWMODE_NODEVICE ;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, true);
		showView(R.id.login_info_nowifi, false);

		errorTitle.setText(R.string.selectpage_cannot_find_server);
		next.setVisibility(View.VISIBLE);
		next.setEnabled(true);
		// The text set here is replaced in both branches below, which also decide hint 5.
		next.setText(R.string.common_button_refresh);
		((TextView)findViewById(R.id.selectpage_error_hint_1)).setText(R.string.selectpage_error_hint_1);

		showView(R.id.selectpage_error_hint_2, true);
		showView(R.id.selectpage_error_hint_3, true);
		showView(R.id.selectpage_error_hint_4, true);
		showView(R.id.selectpage_error_hint_5, false);
		//读取上次登录过的服务器，显示导航
		String hasLoginDevice = SharedPreferUtils.getLastLoginDevice(getApplicationContext()) ;
		if (hasLoginDevice == null || "".equals(hasLoginDevice)) {
			//上次无登录，显示刷新
			titleRefresh.setVisibility(View.GONE);
			next.setText(R.string.common_button_refresh);
			showView(R.id.selectpage_error_hint_5, false);
		} else {
			titleRefresh.setVisibility(View.VISIBLE) ;
			next.setText(R.string.nodevpage_mydownload);
			showView(R.id.selectpage_error_hint_5, true);
		}
	}
	
	/**
	 * Without a saved last-login device, Next is hidden entirely; the only action left is the
	 * open-Wi-Fi button.
	 */
	private void showNoWifiView() {
		LogUtil.d(TAG, "activity showNoWifiView()...");
		showMode = SHOWMODE_NOWIFI ;
		titleView.setText(R.string.dialog_toast_title);
		showView(R.id.login_title_dispaly, false);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, false);
		showView(R.id.login_info_nowifi, true);
		
		titleRefresh.setVisibility(View.GONE);
		//判断是否显示"My DownLoad"button
		String hasLoginDevice = SharedPreferUtils.getLastLoginDevice(getApplicationContext()) ;
		if (hasLoginDevice == null || "".equals(hasLoginDevice)){
			next.setVisibility(View.GONE);		
		} else{
			next.setVisibility(View.VISIBLE);
			next.setEnabled(true);
			next.setText(R.string.nodevpage_mydownload);
			
		}
	}

	/**
	 *@param offLine 0:connection error, 1:server version too low, 2:client version too low
	 */
	private void showDisConnectView(int offLine) {
		// The receiver maps connection errors to 0, low-client-version to 2 and low-server-version
		// to 1. Any other value shows the error panel but keeps the title and hints from whatever
		// was shown before.
		LogUtil.d(TAG, "activity showDisConnectView(" + offLine + ")...");
		showMode = SHOWMODE_DISCONNECT ;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, true);
		showView(R.id.login_info_nowifi, false);

		next.setVisibility(View.VISIBLE);
		next.setText(R.string.common_button_refresh);
		next.setEnabled(true);
		titleRefresh.setVisibility(View.GONE);

		TextView hint1 = (TextView)findViewById(R.id.selectpage_error_hint_1) ;
		//登录失败界面,用于显示登录按钮，目前不显示
		showView(R.id.selectpage_error_hint_5, false) ;
		if (offLine == 0) {
			errorTitle.setText(R.string.selectpage_login_server_error);
			showView(R.id.selectpage_error_hint_2, true);
			showView(R.id.selectpage_error_hint_3, true);
			showView(R.id.selectpage_error_hint_4, true);

			hint1.setText(R.string.selectpage_error_hint_1);
		} else if (offLine == 1 ) {
			errorTitle.setText(R.string.selectpage_login_server_error);
			showView(R.id.selectpage_error_hint_2, false);
			showView(R.id.selectpage_error_hint_3, false);
			showView(R.id.selectpage_error_hint_4, false);

			hint1.setText(R.string.selectpage_login_version_lowserver);
		} else if (offLine == 2) {
			errorTitle.setText(R.string.selectpage_login_server_error);
			showView(R.id.selectpage_error_hint_2, false);
			showView(R.id.selectpage_error_hint_3, false);
			showView(R.id.selectpage_error_hint_4, false);

			hint1.setText(R.string.selectpage_login_version_lowclient);
		}
	}

	/**
	 * Every id passed must exist in the inflated layout, or findViewById gives null and
	 * setVisibility throws. Hiding uses GONE, so hidden panels take no space.
	 */
	private void showView(int id, boolean isShow) {
		View view = findViewById(id) ;
		if (isShow) {
			view.setVisibility(View.VISIBLE) ;
		} else {
			view.setVisibility(View.GONE) ;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_title_refresh:
			refreshDLNAService() ;
			break;

		case R.id.login_button_next:
			// Disabled first to block double taps. Paths that start a scan leave it disabled until
			// a later show*View call sets its state again.
			next.setEnabled(false);
			if (showMode == SHOWMODE_DISCONNECT || showMode == SHOWMODE_DEVICE_LIST) {
				refreshDLNAService();
			} else if(showMode == SHOWMODE_NODEVICE) {
				// In the no-device panel, with no saved device, Next rescans, and break leaves the
				// whole switch so the button is not re-enabled here.
				String hasLoginDevice = SharedPreferUtils.getLastLoginDevice(getApplicationContext()) ;
				if (hasLoginDevice == null || "".equals(hasLoginDevice)) {
					refreshDLNAService();
					break;
				}
				MyDownLoadActivity.startMyDownLoadActivity(LoginActivity.this);
				next.setEnabled(true);
			} else if(showMode == SHOWMODE_NOWIFI) {
				String hasLoginDevice = SharedPreferUtils
						.getLastLoginDevice(getApplicationContext());
				if (!TextUtils.isEmpty(hasLoginDevice)) {
					MyDownLoadActivity.startMyDownLoadActivity(LoginActivity.this);
					next.setEnabled(true);
				}
			}
			break;
		case R.id.login_info_nowifi_button:
			Intent intent= new Intent(Settings.ACTION_WIFI_SETTINGS);  
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		LogUtil.d(TAG, "LoginActivity.onBackPressed()...");
		// Pending login requests are dropped only while the progress dialog is up, matching the
		// dismiss listener set in onResume.
		if (mProgressDialog != null && mProgressDialog.isShowing() && service != null) {
			service.clearAllLoginRequest() ;
		}
		super.onBackPressed();
	}

	/**
	 * Clearing the selection makes a later createDialog fall back to
	 * service.getHasLoginedDevice().
	 */
	private void refreshDLNAService() {
		if (service != null) {
			mSelectedDevice = null;
			service.startDLNAService();
		}
	}

	/**
	 * Three outcomes. With no selection, Next is re-enabled. A device needing a password first
	 * tries the one saved for its server UUID; if that is wrong, the LOGIN broadcast
	 * MSG_LOGIN_WRONG_PSWORD reopens the dialog with the error line shown. Otherwise it connects
	 * with an empty password.
	 */
	private void connetToServer() {
		if (mSelectedDevice == null) {
			LogUtil.e(TAG, "selected Device is null");
			next.setEnabled(true);
		} else if (mSelectedDevice.getNeedPwd()) {
			String psWord = SharedPreferUtils.getLoginPassword(getApplicationContext(),
					mSelectedDevice.getLenovoServerUUID());
			//登录
			if (psWord == null || "".equals(psWord)) {
				showLoginAlertDialog(false) ;
			} else {
				if (service != null) {
					showProgress(true) ;
					service.beginToConnectService(mSelectedDevice, psWord, true);
					next.setEnabled(true) ;
				}
			}
		} else {
			if (service != null) {
				showProgress(true) ;
				service.beginToConnectService(mSelectedDevice, "", true);
				next.setEnabled(true) ;
			}
		}
	}

	private void showLoginAlertDialog(boolean showError) {
		// createDialog can return null, and then nothing is shown and Next is not re-enabled here.
		mLoginDialog = createDialog(showError) ;
		if (mLoginDialog != null) {
			mLoginDialog.show() ;
			// Whether the dialog is confirmed or cancelled, dismissing it re-enables Next.
			mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					LogUtil.d("TAG", "dialog.onDismiss()...");
					next.setEnabled(true);
				}
			});
		}
	}

	/**
	 * 创建输入密码的登录框 
	 */
	private LiveStorageAlertDialog createDialog(boolean showError) {
		// Returns null when nothing is selected and the service is missing or has no logged-in
		// device.
		LiveStorageAlertDialog alertDialog = null;
		if (mSelectedDevice == null) {
			if (service == null) {
				return alertDialog;
			}
			mSelectedDevice = service.getHasLoginedDevice() ;
			if (mSelectedDevice == null) {
				return alertDialog ;
			}
		}
		View view = mInflater.inflate(R.layout.login_dialog_view, null);
		final EditText passwordInput = (EditText) view.findViewById(R.id.input_pwd);
		final CheckBox cbRememberPwd = (CheckBox) view.findViewById(R.id.cb_remember_pwd);
		TypefaceUtils.initLenovoTypeface(cbRememberPwd);
		TextView wrongPs = (TextView) view.findViewById(R.id.wrong_psword);
		if (showError) {
			wrongPs.setVisibility(View.VISIBLE);
		} else {
			wrongPs.setVisibility(View.INVISIBLE);
		}
		
		// A saved password for this server pre-fills the field and pre-checks "remember", so the
		// user can just confirm.
		final String pwd = SharedPreferUtils.getLoginPassword(getApplicationContext(),
				mSelectedDevice.getLenovoServerUUID());
		boolean hasPassword = false;
		if (!TextUtils.isEmpty(pwd)) {
			hasPassword = true;
		}

		cbRememberPwd.setChecked(hasPassword);
		if (hasPassword)
			passwordInput.setText(pwd);
		
		alertDialog = new LiveStorageAlertDialog.Builder(this)
	        .setView(view)
	        .setTitle(R.string.dialog_password_title)
	        .setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        })
	        .setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// The checkbox decides, before connecting, whether the typed text is stored or
	            	// the stored password for this UUID is removed. Storing happens even if the
	            	// password later proves wrong; an empty entry is stored as an empty string.
	            	final String storeValue = passwordInput.getText().toString();            	
                    if(cbRememberPwd.isChecked()){
                        SharedPreferUtils.setLoginPassword(getApplicationContext(), 
                                mSelectedDevice.getLenovoServerUUID(), storeValue);
                    }else{
                        SharedPreferUtils.removeLoginPassword(getApplicationContext(), 
                                mSelectedDevice.getLenovoServerUUID());
                    }
                    // The progress dialog is shown before connecting; it is hidden again when a
                    // CONNECT or LOGIN result arrives.
                    showProgress(true);
                    if (service != null) {
						service.beginToConnectService(mSelectedDevice, storeValue, true) ;
					}
	            }
	        })
			.create();	
		return alertDialog;
	}

	/**
	 * Handles results on the main thread, so views are changed directly. Intents without
	 * SERVICE_MESSAGE, or with a negative value, are ignored before the action is looked at.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (service == null) {
				service = LoginService.getInstance() ;
			}
			String action = intent.getAction() ;
			Bundle extras = intent.getExtras() ;
			if (extras == null || !extras.containsKey("SERVICE_MESSAGE")) {
				return ;
			}
			int value = extras.getInt("SERVICE_MESSAGE") ;
			if (value < 0) {
				return ;
			}
			LogUtil.d(TAG, "action = " + action + "--> value = " + value) ;
			if ("com.lenovo.livestorage.LoginService.DEVICE".equals(action)) {//处理服务器列表
				switch (value) {
					case LoginService.MSG_DEVICE_SCANNING:
						showSacningView() ;
						break ;
					case LoginService.MSG_DEVICE_CHANGEED:
						//连接失败界面显示时不切换到列表
						if (showMode != SHOWMODE_DISCONNECT) {
							showDeviceListView() ;
						}
						break ;
					case LoginService.MSG_DEVICE_NO_DEVICE:
						showNoDeviceView() ;
						break ;
					case LoginService.MSG_DEVICE_NO_WIFI:
						showNoWifiView() ;
						break ;
					default:
						break ;
				}
			} else if ("com.lenovo.livestorage.LoginService.CONNECT".equals(action)) {//处理服务器连接
				// Relies on the numeric order of the LoginService constants. Any code from
				// MSG_CONNECT_DISCONNCT to MSG_CONNECT_SUBMIT_FAILED inclusive counts as "cannot
				// connect" (offLine 0). The two version codes map to 2 and 1, and anything else
				// changes nothing.
				if (value >= LoginService.MSG_CONNECT_DISCONNCT && value <= LoginService.MSG_CONNECT_SUBMIT_FAILED) {
					//连接不上
					showDisConnectView(0) ;
					showProgress(false) ;
				} else if (value == LoginService.MSG_CONNECT_VERSION_LOWCLIENT) {
					//客户端版本过低
					showDisConnectView(2) ;
					showProgress(false) ;
				} else if (value == LoginService.MSG_CONNECT_VERSION_LOWSERVER) {
					showDisConnectView(1) ;
					showProgress(false) ;
				}
			} else if ("com.lenovo.livestorage.LoginService.LOGIN".equals(action)) {//用户登录
				if (value == LoginService.MSG_LOGIN_SUCCESS) {
					showProgress(false);
					//判断是否是第一次备份
					if(BackupSettingDao.getInstance().isFirstConfigBackup()){
						BackupSettingDao.getInstance().disableFirstConfigBackup();
						goBackupActivity() ;
					}else{
						goHomeActivity();
					}
				} else if (value == LoginService.MSG_LOGIN_WRONG_PSWORD) {//显示密码输入的窗口
					showProgress(false);
					showLoginAlertDialog(true) ;
				} else if (value >= LoginService.MSG_LOGIN_FAILED && value <= LoginService.MSG_LOGIN_TIMEOUT) {
					showDisConnectView(0) ;
					showProgress(false) ;
				}
			} 
		}
	} ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate. Discovery is stopped here, which also happens
		// after finish() in goHomeActivity or goBackupActivity.
		unregisterReceiver(loginReceiver) ;
		if (service != null) {
			service.stopDLNAService();
		}
	}
	
	/**
	 * finish() takes the login screen off the back stack, so Back from home does not return here.
	 */
	private void goHomeActivity(){
		Intent intent = new Intent(LoginActivity.this , HomeActivity.class) ;
		startActivity(intent);
		finish();
	}
	
	private void goBackupActivity() {
		Intent intent = new Intent(LoginActivity.this , BackupActivity.class) ;
		// Passes BackupActivity.MODE_FIRST under BackupActivity.MODE_KEY; this runs only on the
		// first-run path in the receiver.
		intent.putExtra(BackupActivity.MODE_KEY, BackupActivity.MODE_FIRST);
		startActivity(intent) ;
		finish() ;
	}

}
