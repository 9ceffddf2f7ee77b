/*
 * Base class for the app's screens. onCreate sends the user to SplashActivity when no server info
 * is held, except on the splash, welcome and login screens. It also fixes portrait orientation,
 * prepares a shared progress dialog and registers a receiver for three LoginService broadcast
 * actions. The receiver turns each action and its "SERVICE_MESSAGE" flag into a call to one of the
 * empty hook methods, which subclasses override to react to login, connection and info-change
 * events. The receiver lives from onCreate until onDestroy.
 */
package com.lenovo.livestorage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    protected LiveStorageProgressDialog mProgressDialog;
    private LiveStorageApplication app;
    private ServerStatusReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 1000) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The redirect does not stop setup: finish only requests closing, so the rest of onCreate
        // still runs and the receiver is registered and later unregistered as usual.
        if (LiveStorageApplication.getInstance().getServerInfo() == null && !(BaseActivity.this instanceof SplashActivity)
                && !(BaseActivity.this instanceof WelcomeActivity)
                && !(BaseActivity.this instanceof LoginActivity)) {
            Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mProgressDialog = new LiveStorageProgressDialog(this, false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.common_loading_data));

        app = (LiveStorageApplication) getApplication();
        // Static hook called through the instance; in the application class it does nothing.
        app.onCatchError(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.livestorage.LoginService.CONNECT");
        filter.addAction("com.lenovo.livestorage.LoginService.LOGIN");
        filter.addAction("com.lenovo.livestorage.LoginService.NOTIFY");

        receiver = new ServerStatusReceiver();
        // Registered per activity instance; onDestroy unregisters this same receiver, so the two
        // calls must stay paired.
        registerReceiver(receiver, filter);
    }
    private int mStatusBarHeight;
    public int getLayoutTopHeight() {
        // Returns 0 whenever SDK_INT is below 1000, without measuring.
        if (Build.VERSION.SDK_INT < 1000) {
            return 0;
        }
        // The measured frame top is cached; a measured value of 0 is not kept and is measured
        // again on the next call.
        if (mStatusBarHeight == 0) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            mStatusBarHeight = frame.top;
        }
        LogUtil.d(TAG, "getStatusBarHeight = " + mStatusBarHeight);
        return mStatusBarHeight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.onResume(this);
    }

    public void showProgress(boolean bShow) {
        if (mProgressDialog != null) {
            // Any visible dialog is dismissed first, so showProgress(true) on a showing dialog
            // dismisses it and shows it again.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (bShow) {
                mProgressDialog.show();
            }
        }
    }

    public void sendRequest(RequestBase request) {
        LiveStorageApplication app = ((LiveStorageApplication) getApplication());
        if (app != null) {
            app.sendRequest(request);
        }
    }

    public LiveStorageServer getServer() {
        return app.getLiveStorageServer();
    }

    /**
     * 登录成功
     */
    protected void onLoginSuccess() {
    }

    /**
     * 登录失败
     */
    protected void onLoginFailed() {
    }

    /**
     * 与服务器连接断开(连接不上或断开)
     */
    protected void onServerConnectedFailed() {
    }

    /**
     * 服务器断开连接
     */
    protected void onServerDisconnected(){

    }

    protected void onServerInfoChange() {

    }

    protected void onClientInfoChange(){

    }

    class ServerStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            int flag = intent.getIntExtra("SERVICE_MESSAGE", -1);
            LogUtil.d(TAG, "onReceive --- action=" + intent.getAction() + " flag =" + flag);
            // Any flag other than MSG_LOGIN_SUCCESS, including the -1 default when the extra is
            // missing, counts as a login failure.
            if ("com.lenovo.livestorage.LoginService.LOGIN".equals(intent.getAction())) {
                if (LoginService.MSG_LOGIN_SUCCESS == flag) {
                    onLoginSuccess();
                } else {
                    onLoginFailed();
                }
            } else if ("com.lenovo.livestorage.LoginService.CONNECT".equals(intent.getAction())) {
                // Connect flags other than the disconnect value and the four failure values are
                // ignored.
                if (LoginService.MSG_CONNECT_DISCONNCT == flag) {
                    onServerDisconnected();
                } else if (LoginService.MSG_CONNECT_ERROR == flag ||
                        LoginService.MSG_CONNECT_INIT_FAILED == flag ||
                        LoginService.MSG_RELOGIN_ERROR == flag ||
                        LoginService.MSG_CONNECT_SUBMIT_FAILED == flag) {
                    onServerConnectedFailed();
                }
            } else if ("com.lenovo.livestorage.LoginService.NOTIFY".equals(intent.getAction())) {
                // Notify flags other than the two info-change values are ignored.
                if (LoginService.MSG_CLIENTINFO_CHANGE == flag) {
                    onClientInfoChange();
                } else if (LoginService.MSG_SERVERINFO_CHANGE == flag) {
                    onServerInfoChange();
                }
            }
        }
    }
}
