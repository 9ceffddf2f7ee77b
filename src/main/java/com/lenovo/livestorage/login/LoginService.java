/*
 * Runs an Android service that finds storage servers over Wi-Fi with a UPnP search and logs this
 * client in to one of them over a socket connection. Devices found by the search are filtered and
 * deduplicated, and their state is broadcast to listening screens. A login attempt is a fixed
 * chain of requests: connect, server version, init, submit client info, login with a hashed pin,
 * then fetch all client infos. Each step's callback starts the next step or ends the attempt. The
 * callbacks share the fields hasLogined, the stage counter isLogining, and needReLogin with
 * loginCount, which drive up to three automatic reconnects. One Handler runs the scan timeout, the
 * login timeout and the delayed retries, and every outcome leaves as an Intent broadcast that
 * carries an int code.
 */
package com.lenovo.livestorage.login;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.porxy.AllShareProxy;
import com.lenovo.livestorage.porxy.IDeviceChangeListener;
import com.lenovo.livestorage.porxy.upnp.DMSDeviceBrocastFactory;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.notify.HeartBeatNotify;
import com.lenovo.livestorage.server.notify.NewClientLoginNotify;
import com.lenovo.livestorage.server.notify.ServerConfigChangeNotify;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.GetClientInfoByIdsRequest;
import com.lenovo.livestorage.server.request.GetServerVersionRequest;
import com.lenovo.livestorage.server.request.InitRequest;
import com.lenovo.livestorage.server.request.LoginServerRequest;
import com.lenovo.livestorage.server.request.SubmitCurrentClientInfoRequest;
import com.lenovo.livestorage.util.CollectionUtils;
import com.lenovo.livestorage.util.MD5Utils;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.cybergarage.upnp.Device;

/**
 * Each request and notification interface it implements routes its callback to this instance, so
 * all login state is changed only from these callbacks, the Wi-Fi receiver and the Handler.
 */
public class LoginService extends Service implements IDeviceChangeListener,
		LoginServerRequest.LoginServerRequestListener, LiveStorageServer.LiveStorageServerListener,
		InitRequest.InitRequestListener, SubmitCurrentClientInfoRequest.SubmitCurrentClientInfoRequestListener,
		LiveStorageServer.LiveStorageNotifyListener, HeartBeatNotify.HeartBeatNotifyListener,
		ServerConfigChangeNotify.ServerConfigChangeListener, GetClientInfoByIdsRequest.GetClientInfoByIdsRequestListener,
		GetAllClientInfoRequest.GetAllClientInfoRequestListener, NewClientLoginNotify.NewClientLoginListener,
		GetServerVersionRequest.GetServerVersionRequestListener {

	/**********监听设备**********/
	public static final int MSG_DEVICE_SCANNING = 1;
	/**
	 * Codes sent on ACTION_DEVICE by setContentAreaType, one for each ContentAreaType: scanning,
	 * list changed, no device, no Wi-Fi.
	 */
	public static final int MSG_DEVICE_CHANGEED = 2;
	public static final int MSG_DEVICE_NO_DEVICE = 3;
	public static final int MSG_DEVICE_NO_WIFI = 4;

	/**
	 * Sent on ACTION_NOTIFY after login, when the server pushes a config change and when this
	 * client's own info has been refetched.
	 */
	public static final int MSG_SERVERINFO_CHANGE = 49;
	public static final int MSG_CLIENTINFO_CHANGE = 50;

	/**********登录界面**********/
	public static final int MSG_CONNECT_SUCCESS = 17;
	public static final int MSG_CONNECT_INIT_SUCCESS = 18; // 连接,第一次请求成功,准备做登录
	/**
	 * The codes from here to MSG_CONNECT_SUBMIT_FAILED go out on ACTION_CONNECT and report each
	 * handshake step before the password check.
	 */
	public static final int MSG_CONNECT_SUBMIT_SUCCESS = 19;
	public static final int MSG_CONNECT_DISCONNCT = 20;
	public static final int MSG_CONNECT_ERROR = 21;
	public static final int MSG_CONNECT_REQUEST_ERROR = 22;
	public static final int MSG_CONNECT_INIT_FAILED = 23;
	public static final int MSG_CONNECT_SUBMIT_FAILED = 24;

	/**
	 * Version mismatch codes: LOWSERVER is sent when the server's protocol number is below 2, and
	 * LOWCLIENT when it is above 2.
	 */
	public static final int MSG_CONNECT_VERSION_LOWSERVER = 25;
	/**
	 * Sent on ACTION_CONNECT just before each automatic reconnect begins, both on Wi-Fi return and
	 * after a dropped connection.
	 */
	public static final int MSG_RELOGIN_BEGIN = 16;
	public static final int MSG_CONNECT_VERSION_LOWCLIENT = 32;

	/**
	 * Codes sent on ACTION_LOGIN for the password check and the client-list fetch that completes a
	 * login.
	 */
	public static final int MSG_LOGIN_SUCCESS = 33;
	public static final int MSG_LOGIN_WRONG_PSWORD = 34;
	public static final int MSG_LOGIN_FAILED = 35;
	public static final int MSG_LOGIN_ERROR = 36;
	public static final int MSG_LOGIN_TIMEOUT = 37; // 登录界面,登录超时
	/**
	 * Despite its group, this code is sent on ACTION_CONNECT by reLogin once the automatic
	 * attempts are used up.
	 */
	public static final int MSG_RELOGIN_ERROR = 38;

	// 监听设备的BroadcastReceiver Action
	public static final String ACTION_DEVICE = "com.lenovo.livestorage.LoginService.DEVICE";
	// 连接过程,BroadcastReceiver Action
	public static final String ACTION_CONNECT = "com.lenovo.livestorage.LoginService.CONNECT";
	// 登录时的BroadcastReceiver,登录需要跟服务器交互,所以在连接过程中就有可能登录失败
	public static final String ACTION_LOGIN = "com.lenovo.livestorage.LoginService.LOGIN";

	/**
	 * Action for broadcasts about server-side changes that arrive after login.
	 */
	public static final String ACTION_NOTIFY = "com.lenovo.livestorage.LoginService.NOTIFY";

	/**
	 * Extra key under which every broadcast carries its int code; receivers read it with
	 * getIntExtra.
	 */
	public static final String ACTION_VALUE_KEY = "SERVICE_MESSAGE";

	private static final String TAG_NOTIFY = "login_notify";

	private static final String TAG = "LOGIN";

	/**
	 * The screen state of the device area; setContentAreaType turns each value into one
	 * ACTION_DEVICE code.
	 */
	public enum ContentAreaType {
		LOADING_DEVICES, LIST_DEVICES, NO_DEVICES, // 没有搜索到设备,就显示图层,并且提示"没有可连接的设备",并且给出关闭服务的按钮 NO_DEVICES
		NO_WIFI
	}

	/**
	 * A scan that finds nothing within 10 s turns the area from LOADING_DEVICES to NO_DEVICES.
	 */
	private static final long SCAN_DEVICES_TIME_OUT_MILLIS = 10000;
	/**
	 * Private Handler codes; they share numbers with the public MSG_DEVICE_* codes but never leave
	 * mHandler, so they cannot clash.
	 */
	private static final int MSG_SCAN_DEVICES_TIME_OUT = 0;
	/**
	 * 连接,登录超时时间
	 */
	private static final long CONNECT_SERVICE_TIME_OUT_MILLIS = 5000;
	/**
	 * Posted by onStartCommand; it abandons an automatic login that has not finished within 5 s.
	 */
	private static final int MSG_CONNECT_SERVICE_TIME_OUT = 1;
	private static final int MSG_CONNECT_SERVICE_HASLOGIN = 2;

	/**
	 * Delay before an already logged-in service reports MSG_LOGIN_SUCCESS again to a caller that
	 * started it.
	 */
	private static final long CONNECT_SERVICE_HASLOGIN_MILLIS = 1000;

	/**
	 * 重连等待时间
	 */
	private static final long RELOGIN_WAITING_TIME = 10000;

	/**
	 * Automatic attempts after which reconnecting gives up (MSG_RELOGIN_ERROR)
	 */
	private static final int MAX_RELOGIN_COUNT = 3;

	/**
	 * 重连等待
	 */
	private static final int MSG_RELOGIN_WAITING = 3;

	/***********************************************************************************/

	private static LoginService loginService;

	/**
	 * Set true only in onGetAllClientInfoSuccess, the last handshake step, and cleared on every
	 * server disconnect.
	 */
	private boolean hasLogined = false;
	/**
	 * Stage 1 runs from beginToConnectService until the version reply; stage 2 covers the later
	 * handshake requests. Every failure path and the final success put it back to 0.
	 */
	private int isLogining = 0; // 0 ; 1 initing login ; 2 loging
	/**
	 * True only while the scan timeout is pending. An empty device list that arrives in that
	 * window does not show NO_DEVICES early.
	 */
	private boolean isWaitingTimeOut;// 是否在等待搜索超时
	/**
	 * Asks doDeviceChange to log in automatically to the last device once it appears; cleared once
	 * a connection starts and on either timeout.
	 */
	private boolean needTryLogin = false;

	private AllShareProxy mAllShareProxy;
	/**
	 * The device of the current or most recent attempt, not only a device that finished login;
	 * retries and reconnects reuse it.
	 */
	private Device hasLoginedDevice = null;
	/**
	 * Replaced with the proxy's list on each device change and then filtered in place; null after
	 * onDestroy.
	 */
	private List<Device> searchedDevices;
	private ContentAreaType currentContentAreaType;

	private String mPassword;
	/**
	 * Token from the init reply; login() mixes it into the pin hash, so the init step must come
	 * before login.
	 */
	private String loginToken;
	private DMSDeviceBrocastFactory mBrocastFactory;
	/**
	 * True while automatic reconnecting is active. A user-selected connect or a finished login
	 * clears it.
	 */
	private boolean needReLogin = false;
	/**
	 * Counts automatic attempts from 1: it is set to 1, then each automatic beginToConnectService
	 * raises it, so attempts one to three make it 2, 3 and 4, and on the third failure 4 > 3 ends
	 * retrying.
	 */
	private int loginCount = 1;
	/**
	 * When true, the Wi-Fi receiver and onServerDisconnected skip automatic reconnects.
	 */
	private boolean isTest = false;
	/**
	 * 登录用Handler
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is built in a field initializer, so it runs on the looper of the thread
			// that creates the service. All timeouts and retries therefore run there, in the order
			// they were posted.
			switch (msg.what) {
			case MSG_SCAN_DEVICES_TIME_OUT:
				// Scan timeout: stop waiting for an automatic login and show the no-device state.
				isWaitingTimeOut = false;
				needTryLogin = false;
				setContentAreaType(ContentAreaType.NO_DEVICES);
				break;
			case MSG_CONNECT_SERVICE_TIME_OUT:
				// Login timeout: report it, then drop the pending response listeners and close the
				// connection so late replies are ignored.
				isLogining = 0 ;
				needTryLogin = false;
				sendLoginReceiver(MSG_LOGIN_TIMEOUT);
				clearAllLoginRequest();
				break;
			case MSG_CONNECT_SERVICE_HASLOGIN:
				LogUtil.d(TAG , "service onStartCommand()...hasLogined = true send MSG_LOGIN_SUCCESS");
				sendLoginReceiver(MSG_LOGIN_SUCCESS);
				break ;
			case MSG_RELOGIN_WAITING:
				LogUtil.d(TAG, "service handleMessage()...begin to reLogin");
				// Delayed retry posted by reLogin. isSelected is false, so needReLogin stays set
				// and loginCount goes up once more.
				beginToConnectService(hasLoginedDevice, mPassword , false);
				break ;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Returns true only when a context is given, an active network exists and is available, and
	 * its type is Wi-Fi; a mobile data connection gives false.
	 */
	private boolean isWifiState(Context context) {
		boolean isWifi = false;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				boolean available = networkInfo.isAvailable();
				// 当网络可用时networkInfo不等于空
				if (available) {
					int type = networkInfo.getType();
					if (ConnectivityManager.TYPE_WIFI == type) {
						isWifi = true;
					}
				}
			}
		}
		return isWifi;
	}

	// 监听网络状态变化的广播接收器
	private BroadcastReceiver wifiStatusReceiver = new BroadcastReceiver() {
		// Registered for CONNECTIVITY_ACTION in onCreate, so it runs on every network change, not
		// only on Wi-Fi changes.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isWifiState(context)) {
				LogUtil.d(TAG, "WiFi 连接成功了"
						+ String.valueOf(currentContentAreaType) + " : "
						+ isLogining);
				// Reacts only on the way back from NO_WIFI while no attempt is running. It
				// restarts the search and, if not logged in, starts a fresh series of automatic
				// attempts with the remembered device and password.
				if (currentContentAreaType == ContentAreaType.NO_WIFI
						&& isLogining == 0) {
					startDLNAService();
					if (!isTest && !hasLogined) {
						needReLogin = true;
						loginCount = 1;
						sendConnectReceiver(MSG_RELOGIN_BEGIN);// 自动连接
						beginToConnectService(hasLoginedDevice, mPassword, false);
					}
				}
			} else {
				LogUtil.d(TAG, "WiFi 连接断开了"
						+ String.valueOf(currentContentAreaType));
				// The NO_WIFI check makes losing the network stop the search and broadcast only
				// once, however many change events follow.
				if (currentContentAreaType != ContentAreaType.NO_WIFI) {
					stopDLNAService();
					setContentAreaType(ContentAreaType.NO_WIFI);// 断开了,就设置一下状态
				}
			}
		}
	};

	/**
	 * Null before onCreate and after onDestroy; callers must check it.
	 */
	public static LoginService getInstance() {
		return loginService;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; screens start it with intents and reach it through
		// getInstance.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "service onCreate()...");
		// Published first, so getInstance works even while the rest of onCreate runs.
		loginService = this;
		searchedDevices = new ArrayList<Device>();
		mAllShareProxy = AllShareProxy.getInstance(getApplicationContext());
		mBrocastFactory = new DMSDeviceBrocastFactory(this);

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Needs the matching unregisterReceiver in onDestroy.
		registerReceiver(wifiStatusReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "service onStartCommand()...");
		if (intent != null) {
			// Both extras must be present to use the restart logic; any other start only restarts
			// the search.
			if (intent.hasExtra("mode") && intent.hasExtra("firstLogin")) {
				/**
				 * 非首次登录时:
				 * 若 hasLogined 为 true ， 则直接发消息，表示登录成功
				 * 若hasLogined 为 false ，则设置needTryLogin 为true ； 这时设备监听到设备存在后，就直接会 doLogin
				 */
				boolean isFirstLogin = intent.getBooleanExtra("firstLogin",
						false);
				if (!isFirstLogin) {
					if (hasLogined) {
						LogUtil.d(TAG, "service onStartCommand()...hasLogined = true");
						// Already logged in: success is reported through the Handler after 1 s,
						// and the return here skips startDLNAService, so the current search state
						// stays as it is.
						mHandler.sendEmptyMessageDelayed(MSG_CONNECT_SERVICE_HASLOGIN , CONNECT_SERVICE_HASLOGIN_MILLIS);
						return super.onStartCommand(intent, flags, startId);
					} else {
						LogUtil.d(TAG, "service onStartCommand()...needTryLogin");
						needTryLogin = true;
						// Not logged in: doDeviceChange will call doLogin once the last device
						// shows up, and this timeout ends the try after 5 s if it has not
						// finished.
						mHandler.sendEmptyMessageDelayed(MSG_CONNECT_SERVICE_TIME_OUT , CONNECT_SERVICE_TIME_OUT_MILLIS);
					}
				}
			}
		}
		// Every other start, including a first login, restarts discovery and resets the stage to
		// idle.
		startDLNAService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG_NOTIFY, "service onDestory()...");
		LogUtil.d(TAG, "service onDestory()...");
		// Teardown order: stop network events, stop discovery, detach from and close the server
		// connection, and only then clear the shared fields and the static instance.
		unregisterReceiver(wifiStatusReceiver);
		stopDLNAService();
		LiveStorageServer server = LiveStorageApplication.getInstance()
				.getLiveStorageServer();
		if (server != null) {
			server.removeServerListener(this);
			server.disconnect();
		}
		searchedDevices = null;
		loginService = null;
	}

	@Override
	public void onDeviceChange(boolean isSelectedDeviceChange) {
		// The argument is ignored; every change triggers a full list refresh.
		doDeviceChange(true);
	}

	private void doDeviceChange(boolean sendHandler) {
		// Takes the proxy's current list, then keeps only this product's servers, one per UUID,
		// before the screen or doLogin sees it.
		searchedDevices = mAllShareProxy.getDMSDeviceList();
		filterList();
		LogUtil.d(TAG, "onDeviceChange()...");
		for (Device device : searchedDevices) {
			LogUtil.d("DEVICE", "device = " + device.getName()
					+ " BackupPath : " + device.getBackupPath()
					+ " need pwd :　" + device.getNeedPwd());
		}
		if (CollectionUtils.isNullOrEmpty(searchedDevices)) {
			// During the scan window an empty list is left to the timeout, which then shows
			// NO_DEVICES.
			if (!isWaitingTimeOut)
				setContentAreaType(ContentAreaType.NO_DEVICES);
		} else {
			setContentAreaType(ContentAreaType.LIST_DEVICES);

			// Automatic login runs only if it was asked for, no login has finished and no attempt
			// is in progress, so repeated device events cannot start parallel attempts.
			if (needTryLogin && !hasLogined && isLogining == 0) {
				doLogin();
			}

		}
	}

	/*************************************** 作为客户端,与 服务器交互的时候返回的异常监听方法 ***************************************/

	/**
	 * 由连接失败后,清空所有正在执行的请求
	 */
	@Override
	public void onServerConnectedError() {
		// The socket could not be opened: report it and let reLogin decide whether a retry is
		// scheduled.
		LogUtil.d(TAG, "onServerConnectedError... needReLogin = " + needReLogin + " loginCount = " + loginCount);
		isLogining = 0;
		sendConnectReceiver(MSG_CONNECT_ERROR);
		reLogin();
	}

	@Override
	public void onServerConnected(LiveStorageServer liveStorageServer) {
		LogUtil.d(TAG, "onServerConnected...");
		// First request after the socket opens; its reply goes to onServerVersionGeted.
		GetServerVersionRequest getServerVersionRequest = new GetServerVersionRequest(LoginService.this);
		LiveStorageApplication.getInstance().sendRequest(getServerVersionRequest);
	}

	@Override
	public void onServerDisconnected(LiveStorageServer liveStorageServer) {
		// Any loss of connection first stops transfers, backups and music, and detaches from
		// notifications. What follows then depends on the stage.
		LogUtil.d(TAG, "onServerDisconnected... isLogining = " + isLogining + " hasLogined = " + hasLogined);
		LoadManager loadManager = LoadService.getDownloadManager(getApplicationContext());
		if(loadManager != null) {
			LogUtil.d(TAG, "downloadManager != null");
			try {
				loadManager.stopAllLoading();
				LogUtil.d(TAG, "downloadManager deal");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The managers are ended even when none was running.
		LoadService.endLoadManager();
		
		BackupManager backupManager = LoadService.getBackupManager(getApplicationContext());
		if(backupManager != null) {
			LogUtil.d(TAG, "backupManager != null");
			backupManager.stopAllLoading();
			LogUtil.d(TAG, "backupManager deal");
		}
		LoadService.endBackupManager();
		
		MusicServiceManager mgr = MusicServiceManager.getInstence(getApplicationContext());
		mgr.disconnectService();
		mgr.finishActivity();
		
		liveStorageServer.removeServerNotifyListener(this);
		
		// Login state is dropped at once, whatever the stage.
		hasLogined = false;
		// Idle with a known device means an established session or a finished attempt was lost. A
		// fresh series of automatic attempts starts, unless Wi-Fi is gone; the Wi-Fi receiver
		// takes care of that case.
		if (hasLoginedDevice != null && isLogining == 0) {
			sendConnectReceiver(MSG_CONNECT_DISCONNCT);
			hasLogined = false;
			/**
			 * 设备已经登录过
			 */
			if (!isTest && currentContentAreaType != ContentAreaType.NO_WIFI) {// 非WIFI切换
				needReLogin = true;
				loginCount = 1;
				
				sendConnectReceiver(MSG_RELOGIN_BEGIN);// 自动连接
				beginToConnectService(hasLoginedDevice, mPassword, false);
			}
		} else if (isLogining == 1) {

		} else if (isLogining == 2) {
			// A drop during the later handshake steps counts as a failed attempt and goes through
			// the retry limit.
			sendConnectReceiver(MSG_CONNECT_DISCONNCT);
			
			isLogining = 0;
			LogUtil.d(TAG, "onServerDisconnected()... isLogining = 2 needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}

	@Override
	public void onRequestError(RequestBase reqeust) {
		// The request may be null; the null checks below only keep logging and the toast from
		// failing.
		if (reqeust != null) {
			LogUtil.d(TAG, "onRequestError()...request = " + reqeust.errorCode + " " + reqeust.errorString);
		}
		
		// Errors of the post-login per-client refresh are only logged and do not touch login state
		// or cause a retry.
		if(reqeust instanceof GetClientInfoByIdsRequest) {
			LogUtil.d(TAG, "GetClientInfoByIdsRequest...");
		} else {
			// REQUEST_ERROR_CODE_4 is the case that gets the timeout toast.
			if(reqeust != null && reqeust.errorCode == RequestBase.REQUEST_ERROR_CODE_4) {
				ToastUtils.showTimeOutToast(getApplicationContext());
			}
			
			// Init and submit errors are reported on the connect channel; login, client-list and
			// version errors on the login channel. A request of any other type only reaches
			// reLogin.
			if (reqeust instanceof InitRequest) {
				LogUtil.d(TAG, "onInitRequestError...");
				isLogining = 0;
				sendConnectReceiver(MSG_CONNECT_REQUEST_ERROR);
			} else if (reqeust instanceof SubmitCurrentClientInfoRequest) {
				LogUtil.d(TAG, "SubmitCurrentClientInfoRequestError...");
				isLogining = 0;
				sendConnectReceiver(MSG_CONNECT_REQUEST_ERROR);
			} else if (reqeust instanceof LoginServerRequest) {
				LogUtil.d(TAG, "LoginServerRequestError...");
				isLogining = 0;
				sendLoginReceiver(MSG_LOGIN_ERROR);
			} else if(reqeust instanceof GetAllClientInfoRequest) {
				LogUtil.d(TAG, "GetAllClientInfoRequestErrot...");
				isLogining = 0;
				sendLoginReceiver(MSG_LOGIN_ERROR);
			} else if(reqeust instanceof GetServerVersionRequest) {
				LogUtil.d(TAG, "GetServerVersionRequest...");
				isLogining = 0;
				sendLoginReceiver(MSG_LOGIN_ERROR);
			}
			
			LogUtil.d(TAG, "LoginServerRequestError..." + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}

	@Override
	public void onServerVersionGeted(GetServerVersionRequest request) {
		LogUtil.d(TAG, " onServerVersionGeted  request : " + request.repResult);
		// A repResult of 0 means the version was read. 1 is a failure, and any other value changes
		// nothing.
		if (request.repResult == 0) {
			int protocolVersionCode = request.repProtocolVersionCode;
			String softwareVersionName = request.repSoftwareVersionName;
			LogUtil.d(TAG, " onServerVersionGeted  protocolVersionCode : " + protocolVersionCode + " softwareVersionName : " + softwareVersionName +" ; Client SERVER_PROTOCOL_VERSIONCODE=2" );
			// Only protocol 2 may go on. For example, a server reporting 3 yields
			// MSG_CONNECT_VERSION_LOWCLIENT, and one reporting 1 yields
			// MSG_CONNECT_VERSION_LOWSERVER; both end the attempt and call reLogin.
			if(protocolVersionCode == 2) {
				// From stage 2 on, a dropped connection counts as a failed attempt in
				// onServerDisconnected.
				isLogining = 2;
				sendConnectReceiver(MSG_CONNECT_SUCCESS);
				
				LogUtil.d(TAG, "send  mInitRequest");
				InitRequest initRequest = new InitRequest(LoginService.this);
				// Fixed connect token that the init request sends to the server.
				initRequest.reqConnectToken = "LiveStorageAndroidClient";
				LiveStorageApplication.getInstance().sendRequest(initRequest);
			} else if(protocolVersionCode > 2) {
				isLogining = 0;
				sendConnectReceiver(MSG_CONNECT_VERSION_LOWCLIENT);
				reLogin();
			} else {
				isLogining = 0;
				sendConnectReceiver(MSG_CONNECT_VERSION_LOWSERVER);
				reLogin();
			}
		} else if (request.repResult == 1) {
			sendConnectReceiver(MSG_CONNECT_INIT_FAILED);
			isLogining = 0;
			LogUtil.d(TAG, "onServerVersionGeted()... error : " + request.repResult + " : " + request.errorString + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}
	
	@Override
	public void onInitSuccess(InitRequest request) {
		LogUtil.d(TAG, "  back onInitSuccess()...repResult = " + request.repResult);
		// The server info is stored even when it is null, replacing any earlier value.
		if (request.repResult == 0) {
			ServerInfo serverInfo = request.repServerInfo;
			if (serverInfo == null)
				LogUtil.d(TAG, "onInitSuccess()...serverInfo == null");
			else
				LogUtil.d(TAG, "onInitSuccess()...serverInfo = " + serverInfo.toString());
			
			LiveStorageApplication.getInstance().setServerInfo(serverInfo);
			
			// Must be saved before the submit step, whose success calls login(), which reads this
			// token.
			loginToken = request.repToken;

			sendConnectReceiver(MSG_CONNECT_INIT_SUCCESS);
			
			LogUtil.d(TAG, "send  SubmitCurrentClientInfoRequest");
			SubmitCurrentClientInfoRequest submitRequest = new SubmitCurrentClientInfoRequest(
					LoginService.this);
			LogUtil.d(TAG, "ClientId = " + submitRequest.clientSerialno);
		    LiveStorageApplication.getInstance().sendRequest(submitRequest);
		} else {
			sendConnectReceiver(MSG_CONNECT_INIT_FAILED);
			isLogining = 0;
			LogUtil.d(TAG, "onInitSuccess()..." + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}

	@Override
	public void onSubmitCurrentClientInfoSuccess(
			SubmitCurrentClientInfoRequest request) {
		LogUtil.d(TAG,
				"  back onSubmitCurrentClientInfoSuccess...repResult = "
						+ request.repResult);
		// Missing client info is only logged; the handshake still goes on to login.
		if (request.repResult == 0) {
			ClientInfo repClientInfo = request.repClientInfo;
			if (repClientInfo != null) {
				LogUtil.d(TAG, "onSubmitCurrentClientInfoSuccess...repClientInfo = " + repClientInfo);
				LiveStorageApplication.getInstance().setClientInfo(repClientInfo);
			} else {
				LogUtil.e(TAG, "onSubmitCurrentClientInfoSuccess...repClientInfo = null");
			}
			
			sendConnectReceiver(MSG_CONNECT_SUBMIT_SUCCESS);
			
			login();
		} else {
			isLogining = 0;
			sendConnectReceiver(MSG_CONNECT_SUBMIT_FAILED);
			LogUtil.d(TAG, "onSubmitCurrentClientInfoSuccess()..." + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}

	@Override
	public void onLoginServerSuccess(LoginServerRequest request) {
		LogUtil.d(TAG, "  back onLoginServerSuccess...repResult = " + request.repResult);
		// repResult 0 means the server judged the pin; repLoginStatus then tells accepted (0) from
		// a wrong password (1). Other values do nothing.
		if (request.repResult == 0) {
			LogUtil.d(TAG, "onLoginServerSuccess...repLoginStatus = " + request.repLoginStatus);
			if (request.repLoginStatus == 0) {
				
				LogUtil.d(TAG, "onLoginServerSuccess()... repToken and repSession received");
				
				// The load token and session are stored before the client-list request, which
				// completes the login.
				LiveStorageApplication.getInstance().setLoadToken(request.repToken);
				LiveStorageApplication.getInstance().setLoginedSession(request.repSession);
				
				GetAllClientInfoRequest getAllClientInfoRequest = new GetAllClientInfoRequest(LoginService.this);
				LiveStorageApplication.getInstance().sendRequest(getAllClientInfoRequest);
				
			} else if (request.repLoginStatus == 1) {
				// A wrong password does not call reLogin directly. During an automatic reconnect
				// it only closes the connection; otherwise the attempt ends here (its requests
				// dropped, the connection closed, the stage back to idle).
				sendLoginReceiver(MSG_LOGIN_WRONG_PSWORD);
				LogUtil.d(TAG, "onLoginServerSuccess()..." + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
				
				if(needReLogin) {
					LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
					if(server != null)
						server.disconnect();
				} else {
					clearAllLoginRequest();
					isLogining = 0;
				}
			}
		} else if (request.repResult == 1) {
			sendLoginReceiver(MSG_LOGIN_FAILED);
			LogUtil.d(TAG, "onLoginServerSuccess()..." + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}
	
	@Override
	public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) {
		LogUtil.d(TAG, "onGetAllClientInfoSuccess -- request.repResult=" + request.repResult);
		// The stage is reset for every result. After a config-change refresh, with hasLogined
		// already true, only the client list is updated.
		isLogining = 0 ;
		if(request.repResult == 0) {
			LogUtil.d(TAG, "onGetAllClientInfoSuccess -- request.repClientsInfo=" + request.repClientsInfo);
			ClientInfosHelper clientInfosHelper = ClientInfosHelper.getInstance();
			clientInfosHelper.setClientsInfo(request.repClientsInfo);
			
			// The first success of an attempt: cancel the login timeout, mark logged in and
			// remember this device's UUID, which doLogin later looks up for automatic login.
			if (!hasLogined) {
				if (mHandler.hasMessages(MSG_CONNECT_SERVICE_TIME_OUT))
					mHandler.removeMessages(MSG_CONNECT_SERVICE_TIME_OUT);

				hasLogined = true;
				// hasLoginedDevice was set by beginToConnectService before this attempt connected.
				SharedPreferUtils.saveLastLoginDevice(LiveStorageApplication.getInstance(), hasLoginedDevice.getLenovoServerUUID());
				sendLoginReceiver(MSG_LOGIN_SUCCESS);// 登录成功
				// Search is stopped after login; only startDLNAService restarts it.
				setDMSSelectedDevice(hasLoginedDevice);
				stopDLNAService();
				needReLogin = false;
				LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
				if(server != null) {
					// Push notifications (heartbeat, config change, new client) are received only
					// after login; onServerDisconnected removes this listener again.
					server.addServerNotifyListener(this);
					LogUtil.d(TAG_NOTIFY, "login success -- startHeartBeat");
				}
			}
			
		} else if(request.repResult == 1) {
			// A failed list fetch counts as a login failure only before login; during a later
			// refresh it is ignored.
			if (!hasLogined) {
				sendLoginReceiver(MSG_LOGIN_FAILED);
				LogUtil.d(TAG, "onGetAllClientInfoSuccess()..." + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
				reLogin();
			}
		}
	}

	@Override
	public void onServerConfigChanged(ServerConfigChangeNotify notify) {
		LogUtil.d(TAG, "onServerConfigChanged()...");
		if (notify != null) {
			
			// The refreshed list arrives in onGetAllClientInfoSuccess, which leaves login state
			// alone because hasLogined is already true.
			GetAllClientInfoRequest getAllClientInfoRequest = new GetAllClientInfoRequest(LoginService.this);
			LiveStorageApplication.getInstance().sendRequest(getAllClientInfoRequest);
			
			ServerInfo serverInfo = notify.ntfServerInfo;
			if (serverInfo == null)
				LogUtil.d(TAG, "onServerConfigChanged()...serverInfo == null");
			else
				LogUtil.d(TAG, "onServerConfigChanged()...serverInfo = " + serverInfo.toString());
			// The pushed server info replaces the stored one, even when it is null, before screens
			// are told.
			LiveStorageApplication.getInstance().setServerInfo(serverInfo);
			
			sendServerReceiver(MSG_SERVERINFO_CHANGE);
			
			GetClientInfoByIdsRequest getClientInfoRequest = new GetClientInfoByIdsRequest(LoginService.this);
			List<String> ids = new ArrayList<String>();
			// The stored client id is used when set; the device serial number is the fallback.
			String clientId = Build.SERIAL;
			if(LiveStorageApplication.getInstance().getClientId() != null) {
				clientId = LiveStorageApplication.getInstance().getClientId();
			}
			ids.add(clientId);
			getClientInfoRequest.reqClientIds = ids;
			
			LogUtil.d(TAG, "ClientId = " + clientId);
			LiveStorageApplication.getInstance().sendRequest(getClientInfoRequest);
		}
	}
	
	@Override
	public void onGetClientInfoByIdsSuccess(GetClientInfoByIdsRequest request) {
		LogUtil.d(TAG, "onGetClientInfoByIdsSuccess... repResult = " + request.repResult);
		// Only the first returned entry is used, since the request asks for this client alone; an
		// empty or null list is just logged.
		if(request.repResult == 0) {
			List<ClientInfo> clientInfos = request.repClientInfos;
			if(clientInfos != null && clientInfos.size() > 0) {
				ClientInfo clientInfo = clientInfos.get(0);
				if(clientInfo != null) {
					LogUtil.e(TAG, "onGetClientInfoByIdsSuccess... clientInfo = " + clientInfo);
					LiveStorageApplication.getInstance().setClientInfo(clientInfo);
					sendServerReceiver(MSG_CLIENTINFO_CHANGE);
				} else {
					LogUtil.e(TAG, "onGetClientInfoByIdsSuccess...clientInfo = null");
				}
			} else {
				LogUtil.e(TAG, "onGetClientInfoByIdsSuccess...repClientInfos = null");
			}
		}
	}
	
	public void startDLNAService() {
		// With Wi-Fi, any running search is stopped, the stage and old results are reset, and the
		// broadcast listener is registered again before a new search starts. Entering
		// LOADING_DEVICES then arms the scan timeout.
		if (isWifiState(LiveStorageApplication.getInstance())) {
			mAllShareProxy.exitSearch();
			isLogining = 0;
			if (searchedDevices != null)
				searchedDevices.clear();
			mBrocastFactory.registerListener(this);
			mAllShareProxy.startSearch();
			setContentAreaType(ContentAreaType.LOADING_DEVICES);
		} else {
			// Without Wi-Fi there is no search; the area shows NO_WIFI until the receiver sees
			// Wi-Fi again.
			mAllShareProxy.exitSearch();
			isLogining = 0;
			setContentAreaType(ContentAreaType.NO_WIFI);
		}
	}

	public void stopDLNAService() {
		mAllShareProxy.exitSearch();
		mBrocastFactory.unRegisterListener();
	}

	private void filterList() {
		// Keeps only devices that report themselves as our server, and only the first device for
		// each server UUID. For example, [A(u1, ip1), B(other), C(u1, ip2)] becomes [A].
		ListIterator<Device> iterator = searchedDevices.listIterator();
		List<String> productIDlist = new ArrayList<String>();
		while (iterator.hasNext()) {
			Device device = iterator.next();
			if (device.isOurServer()) {
				String productID = device.getLenovoServerUUID();
				if (productIDlist.contains(productID)) {
					iterator.remove(); // 如果同一个设备有多个ip,则显示1个即可
				} else {
					productIDlist.add(productID);
				}
			} else {
				iterator.remove();
			}
		}
	}

	/******************* 登录页面需要调用的Get Method ************************/

	public List<Device> getSearchedDevices() {
		// The list itself, not a copy; it is null after onDestroy.
		return searchedDevices;
	}

	public ContentAreaType getContentAreaType() {
		return currentContentAreaType;
	}

	/******************* 登录页面需要调用的Get Method ************************/

	/***************************************************************************** 登录处理 *****************************************************************************/

	private void setDMSSelectedDevice(Device selectDevice) {
		// A null device is ignored, and the proxy keeps its earlier selection.
		if (selectDevice != null)
			mAllShareProxy.setDMSSelectedDevice(selectDevice);
	}

	/**
	 * 设置设备列表, 和布局
	 */
	private void setContentAreaType(ContentAreaType type) {
		// Every call first cancels a pending scan timeout, so only LOADING_DEVICES re-arms it, and
		// each state sends its one ACTION_DEVICE code.
		currentContentAreaType = type;
		mHandler.removeMessages(MSG_SCAN_DEVICES_TIME_OUT);

		if (type == ContentAreaType.LOADING_DEVICES) {
			// 如果在设定时间内没搜索到设备,提示用户需要退出服务
			isWaitingTimeOut = true;
			mHandler.sendEmptyMessageDelayed(MSG_SCAN_DEVICES_TIME_OUT, SCAN_DEVICES_TIME_OUT_MILLIS);
			sendDeviceReceiver(MSG_DEVICE_SCANNING);
			LogUtil.d(TAG, " 发送搜索超时消息  ");
		}
		if (type == ContentAreaType.LIST_DEVICES) {
			isWaitingTimeOut = false;
			sendDeviceReceiver(MSG_DEVICE_CHANGEED);

			if (mHandler.hasMessages(MSG_SCAN_DEVICES_TIME_OUT)) {
				mHandler.removeMessages(MSG_SCAN_DEVICES_TIME_OUT);
				LogUtil.d(TAG, " 移除搜索超时消息  ");
			}
		}

		if (type == ContentAreaType.NO_DEVICES) {// 没有搜索到设备,就显示图层,并且提示"没有可连接的设备",并且给出关闭服务的按钮
			sendDeviceReceiver(MSG_DEVICE_NO_DEVICE);
		}
		if (type == ContentAreaType.NO_WIFI) {// 没有WIFI连接
			sendDeviceReceiver(MSG_DEVICE_NO_WIFI);
		}

	}

	/**
	 * 自动登录上次登录过的设备
	 */
	private void doLogin() {
		// Without a saved last device there is nothing to connect to, and the attempt stays idle.
		String lastId = SharedPreferUtils.getLastLoginDevice(getApplicationContext());

		if (lastId == null || lastId.isEmpty()) {
			isLogining = 0;
			return;
		}

		// Matches the saved UUID against the filtered list, so a device that has not yet been
		// found cannot match.
		for (Device device : searchedDevices) {
			if (lastId.equals(device.getLenovoServerUUID())) {
				hasLoginedDevice = device;
				break;
			}
		}

		if (hasLoginedDevice != null) {
			// Devices without a password log in with an empty password; a device that needs one
			// but has none saved is skipped.
			String pswd = "";
			if (hasLoginedDevice.getNeedPwd()) {
				pswd = SharedPreferUtils.getLoginPassword(getApplicationContext(), lastId);
				if (pswd == null || "".equals(pswd)){
					isLogining = 0;
					return;
				}
			}
			beginToConnectService(hasLoginedDevice, pswd, false);
		} else {
			isLogining = 0;
			return;
		}
	}

	public void beginToConnectService(Device device, String pswd, boolean isSelected) {
		// Cancels a pending automatic retry so it cannot start a second connection on top of this
		// one.
		if(mHandler.hasMessages(MSG_RELOGIN_WAITING)) {
			mHandler.removeMessages(MSG_RELOGIN_WAITING);
			LogUtil.d(TAG, " 移除断开重连消息  ");
		}
		// A device chosen by the user ends automatic retrying; only calls with isSelected false
		// count toward loginCount.
		if(isSelected) {
			needReLogin = false;
		}
		
		if(needReLogin) {
			loginCount ++ ;
		}
		// The device and password are saved so that retries and reConnect can repeat this attempt.
		isLogining = 1;
		hasLoginedDevice = device;
		mPassword = pswd;
		connectToService(device);
	}

	/**
	 * 连接相应服务器
	 */
	private void connectToService(Device device) {
		// With a null device nothing is done; the stage set by the caller is left as it is.
		if (device == null) {
			LogUtil.e(TAG, " connectToService device == null");
			return;
		}

		LogUtil.e(TAG, "执行登录操作 : serverName is " + device.getName());

		needTryLogin = false; // 这里需要停止 doLogin

		String host = device.getLenovoSocketIp();
		int port = device.getLenovoSocketPort();
		
		LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
		if(server != null) {
			// Any existing connection is closed before the new connect; the result arrives in
			// onServerConnected or onServerConnectedError.
			server.disconnect();
			server.addServerListener(this);
			LogUtil.d(TAG, "host = " + host + " port = " + port);
			// 连接到服务器
			server.connectToServer(host, port);
		} else {
			// Without a server object the attempt ends at once in the idle stage.
			isLogining = 0 ;
		}
	}

	/**
	 * 登录操作
	 */
	private void login() {
		LoginServerRequest loginServerRequest = new LoginServerRequest(
				LoginService.this);

		String clientId = LiveStorageApplication.getInstance().getClientId();
		// The pin is SHA-256 of clientId + password + init token, so the request carries only the
		// hash and the id. For example, id "c", empty password and token "t" hash the string "ct".
		String pinCode = MD5Utils.SHA256Encrypt(clientId + mPassword
				+ loginToken);
		loginServerRequest.reqPinCode = pinCode;
		loginServerRequest.reqClientId = clientId;
		LogUtil.d(TAG, "send  LoginServerRequest");

		LiveStorageApplication.getInstance().sendRequest(loginServerRequest);

	}

	private void reLogin() {
		// Every failed step ends here. Closing the socket comes before the retry decision.
		LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
		if(server != null)
			server.disconnect();
		if(needReLogin) {
			// Retries are spaced by RELOGIN_WAITING_TIME and are scheduled only while needReLogin
			// is set and fewer than MAX_RELOGIN_COUNT attempts were made (loginCount is one more
			// than the attempts). The server is disconnected first in every case.
			if(loginCount <= MAX_RELOGIN_COUNT) {
				mHandler.sendEmptyMessageDelayed(MSG_RELOGIN_WAITING, RELOGIN_WAITING_TIME);
			} else {
				sendConnectReceiver(MSG_RELOGIN_ERROR);
				needReLogin = false;
			}
		}
	}

	/**
	 * 取消登录
	 */
	public void cancelLoginTimeOut() {
		// Lets a screen cancel the pending 5 s login timeout without affecting the other Handler
		// messages.
		if (mHandler.hasMessages(MSG_CONNECT_SERVICE_TIME_OUT)) {
			mHandler.removeMessages(MSG_CONNECT_SERVICE_TIME_OUT);
		}
	}
	
	/**
	 * 清理全部登录用的请求
	 */
	public void clearAllLoginRequest() {
		// Only the init, submit and login response listeners are removed, together with this
		// server listener, before the connection is closed.
		LogUtil.d(TAG, "LoginService.clearAllLoginRequest()...");
		LiveStorageApplication.getInstance().getLiveStorageServer().
				removeResponseListener(InitRequest.RequestId);
		LiveStorageApplication.getInstance().getLiveStorageServer().
				removeResponseListener(SubmitCurrentClientInfoRequest.RequestId);
		LiveStorageApplication.getInstance().getLiveStorageServer().
				removeResponseListener(LoginServerRequest.RequestId);
		LiveStorageApplication.getInstance().getLiveStorageServer().
				removeServerListener(this);
		LiveStorageApplication.getInstance().getLiveStorageServer().disconnect();
	}

	/**
	 * Each of these helpers fixes the action for one group of codes and passes the code to
	 * sendReceiver.
	 */
	private void sendDeviceReceiver(int value) {
		sendReceiver(ACTION_DEVICE, value);
	}

	private void sendConnectReceiver(int value) {
		sendReceiver(ACTION_CONNECT, value);
	}

	private void sendLoginReceiver(int value) {
		sendReceiver(ACTION_LOGIN, value);
	}
	
	private void sendServerReceiver(int value) {
		sendReceiver(ACTION_NOTIFY, value);
	}

	private void sendReceiver(String action, int value) {
		// A plain sendBroadcast with the code under ACTION_VALUE_KEY; any receiver registered for
		// the action gets it.
		Intent intent = new Intent(action);
		intent.putExtra(ACTION_VALUE_KEY, value);
		sendBroadcast(intent);
	}

	/******************* 其他辅助功能 ************************/

	public void setNeedLogin(boolean isNeedLogin) {
		// Lets a screen turn automatic login to the last device on or off for the next device
		// change.
		needTryLogin = isNeedLogin;
	}

	public boolean isLogined() {
		return hasLogined;
	}
	
	public boolean isLogining() {
		// True in both the connect stage and the handshake stage.
		return isLogining > 0;
	}

	public Device getHasLoginedDevice() {
		return hasLoginedDevice;
	}

	public void reConnect() {
		// A retry started by the user, with the saved device and password; isSelected true turns
		// off automatic retries.
		beginToConnectService(hasLoginedDevice, mPassword , true);
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context context) {
		// Searches the running-service list for this class's name; returns false when the list is
		// null or empty.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceRunning = false;
		if(list == null || list.size() == 0) {
			return false ;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).service.getClassName().equals(
					LoginService.class.getName())) {
				isServiceRunning = true;
				break;
			}
		}
		return isServiceRunning;
	}
	
	/**
	 * Time of the previous heartbeat. It is used only to log the gap, so the first log shows time
	 * since the epoch.
	 */
	private long lastTime = 0 ;

	@Override
	public void onHeartBeatNotified(HeartBeatNotify notify) {
		LogUtil.d(TAG_NOTIFY,
				"onHeartBeated ----- sequenceId="
						+ (notify != null ? notify.getSequenceId() : " request == null")
						+ "  time= " + (System.currentTimeMillis() - lastTime));
		// Every heartbeat is acknowledged back to the server.
		notify.sendFeedback();
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void onNewClientLogin(NewClientLoginNotify notify) {
		LogUtil.d(TAG_NOTIFY, "onNewClientLogin --- " + notify.ntfClientInfo);
		ClientInfosHelper clientInfosHelper = ClientInfosHelper.getInstance();
		// Inserts the new client's info or updates it in the shared client list loaded at login.
		clientInfosHelper.insertOrUpdateClientInfo(notify.ntfClientInfo);
	}
}
