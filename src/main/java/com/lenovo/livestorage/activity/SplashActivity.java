/*
 * Decides where the app goes at launch: it starts LoginService in Splash mode, then on first
 * launch opens the welcome screen after one second. Otherwise it waits for login broadcasts to
 * open the home or login screen. A Handler carries the two delayed messages, and the
 * BroadcastReceiver reacts to device, connect and login results. Whichever acts first starts the
 * next activity and finishes this one, and onDestroy clears pending messages and the receiver.
 */
package com.lenovo.livestorage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.SharedPreferUtils;

/**
 * splash
 * 
 */
public class SplashActivity extends BaseActivity {
	/**
	 * 等待设备数据超时
	 */
	private static final int WAITING_DEVICES = 1;
	/**
	 * 进入欢迎页面
	 */
	private static final int ENTER_APP = 0;
	/**
	 * 延时1秒
	 */
	private static final long DELAY_MILLIS = 1000;
	/**
	 * 等待设备数据
	 */
	private static final long WAITING_DELAY_MILLIS = 3000;

	/**
	 * Only the non-first-launch path registers loginReceiver, and Android throws when
	 * unregistering a receiver that was never registered, so this flag guards onDestroy.
	 */
	private boolean isRegisterReceiver = false;

	/**
	 * Created without a looper argument while the activity is constructed, so messages run on the
	 * main thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case WAITING_DEVICES:
				// The three-second timeout moves to login only when the service exists and is not
				// mid-login; otherwise the splash keeps waiting for a broadcast.
				if (LoginService.getInstance() != null && !LoginService.getInstance().isLogining()) {
					LoginService.getInstance().cancelLoginTimeOut();
					loadLoginUI();
				}
				break;

			case ENTER_APP:
				loadWelcomeUI();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		boolean isFirstLogin = SharedPreferUtils.isFirstLaunch(this);

		Intent intent = new Intent(this, LoginService.class);
		intent.putExtra("mode", "Splash");
		intent.putExtra("firstLogin", isFirstLogin);
		startService(intent);
		LiveStorageApplication.getInstance().setShowAnimation(true);
		// first entry app,
		if (isFirstLogin) {
			// enter welcome
			mHandler.sendEmptyMessageDelayed(ENTER_APP, DELAY_MILLIS);

		} else {// enter main
			// waiting for remote device
			mHandler.sendEmptyMessageDelayed(WAITING_DEVICES, WAITING_DELAY_MILLIS);

			IntentFilter loginFilter = new IntentFilter();
			loginFilter.addAction("com.lenovo.livestorage.LoginService.DEVICE");
			loginFilter.addAction("com.lenovo.livestorage.LoginService.CONNECT");
			loginFilter.addAction("com.lenovo.livestorage.LoginService.LOGIN");
			registerReceiver(loginReceiver, loginFilter);
			isRegisterReceiver = true;
		}
	}

	protected void loadLoginUI() {
		// Clears a pending timeout so it cannot run loadLoginUI a second time.
		mHandler.removeMessages(WAITING_DEVICES);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();

	}

	protected void loadMainUI() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	protected void loadWelcomeUI() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// Broadcasts without a SERVICE_MESSAGE value, or with a negative value, are ignored.
			if (bundle != null && bundle.containsKey("SERVICE_MESSAGE")) {
				int value = bundle.getInt("SERVICE_MESSAGE");
				if (value >= 0) {
					LogUtil.d("TAG", "action = " + action + "--> value = " + value);
					if ("com.lenovo.livestorage.LoginService.DEVICE".equals(action) && value == LoginService.MSG_DEVICE_NO_DEVICE) {
						loadLoginUI();
					}

					if ("com.lenovo.livestorage.LoginService.CONNECT".equals(action)
							&& (value >= LoginService.MSG_CONNECT_ERROR && value <= LoginService.MSG_CONNECT_SUBMIT_FAILED)) {
						loadLoginUI();
					}

					if ("com.lenovo.livestorage.LoginService.LOGIN".equals(action)) {
						// 33 表示登录成功
						if (value == LoginService.MSG_LOGIN_SUCCESS) {
							// Removing the timeout stops the login screen from also opening after
							// home has been started.
							if (mHandler.hasMessages(WAITING_DEVICES)) {
								mHandler.removeMessages(WAITING_DEVICES);
							}
							loadMainUI();

						} else if (value >= LoginService.MSG_LOGIN_WRONG_PSWORD
								&& value <= LoginService.MSG_LOGIN_TIMEOUT) {
							loadLoginUI();
						}
					}
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ENTER_APP and WAITING_DEVICES messages so they cannot start screens after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (isRegisterReceiver) {
			unregisterReceiver(loginReceiver);
		}
	}
}
