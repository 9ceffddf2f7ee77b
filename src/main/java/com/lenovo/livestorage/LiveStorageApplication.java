/*
 * Process-wide state holder and entry point: onCreate stores the instance for getInstance, takes
 * the LiveStorageServer singleton and sets up the image loader. Screens read and write the session
 * data kept here (client and server info, session string, token, file list, control point) through
 * plain getters and setters. They also send or cancel server requests through it, and each of
 * these is passed on only when the server object exists. The statistics hooks only log, and the
 * static lifecycle hooks are empty.
 */
package com.lenovo.livestorage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.LogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.util.CommonLog;

public class LiveStorageApplication extends Application implements
		ItatisticsEvent {
	private static final String TAG = "LiveStorageApplication";
	private static final CommonLog log = LogFactory.createLog();

	private ClientInfo mClientInfo = null;//客户端信息
	private ServerInfo serverInfo;//服务端信息
	/**
	 * Starts as an empty string rather than null, like loadToken, so callers get "" before any
	 * login value is set.
	 */
	private String loginedSession = "";//会话Session
	private String loadToken = "";
	private ArrayList<FileInfo> mFileInfoList;

	/**
	 * Assigned in onCreate, so getInstance returns null if it is called before the application has
	 * been created.
	 */
	private static LiveStorageApplication mAllShareApplication;
	private LiveStorageServer mLiveStorageServer;
	private org.cybergarage.upnp.ControlPoint mControlPoint;

	private boolean showAnimation = true;
	private boolean showBackupDetailAnim = false;
	private boolean showBackupSizeAnim = false;

	public boolean isReStartAppliction = false;


	
	public static LiveStorageApplication getInstance() {
		return mAllShareApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate----");

		// Set before mAllShareApplication is published, so code that reaches this object through
		// getInstance sees the server field already assigned.
		mLiveStorageServer = LiveStorageServer.instance();
		mAllShareApplication = this;
        initImageLoader();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.d(TAG, "onTrimMemory----");
        // Set on every trim level, whatever the value of level; nothing in this class clears it.
        isReStartAppliction = true;
    }


    private void initImageLoader() {
		ImageLoader.getInstance().init(DisplayImageOptionsFactory.getImageLoaderConfiguration(this));
	}
	
	public void setControlPoint(ControlPoint cp) {
		mControlPoint = cp;
	}
	public ControlPoint getControlPoint() {
		return mControlPoint;
	}
	@Override
	public void onEvent(String eventId) {
		log.e("eventID = " + eventId);
	}

	@Override
	public void onEvent(String eventId, HashMap<String, String> map) {
		log.e("eventID = " + eventId);
	}

	/**
	 * Static and empty; BaseActivity calls this and onResume through an instance reference, so
	 * adding work here affects every screen's pause and resume.
	 */
	public static void onPause(Activity context) {
	}

	public static void onResume(Activity context) {
	}

	public static void onCatchError(Context context) {
	}
	
	/**
	 * 发送一个请求到服务器端
	 * @param request
	 */
	public void sendRequest(RequestBase request) {
		// With no server the request is silently dropped and the caller gets no error;
		// removeResponseListener behaves the same way.
		if (mLiveStorageServer != null) {
			mLiveStorageServer.sendRequest(request);
		}
	}

	/**
	 * 移除一个请求监听
	 * @param listener
	 */
	public void removeResponseListener(RequestSessionBase listener) {
		if (mLiveStorageServer != null) {
			mLiveStorageServer.removeResponseListener(listener);
		}
	}
	
	public LiveStorageServer getLiveStorageServer() {
		return mLiveStorageServer;
	}
	
	public void setFileInfoList(ArrayList<FileInfo> list) {
		mFileInfoList = list;
	}

	public ArrayList<FileInfo> getFileInfoList() {
		return mFileInfoList;
	}
	



    public void exitApp() {
    }

    public String getClientId(){
        // Returns null until setClientInfo has stored a non-null value.
        return mClientInfo == null ? null : mClientInfo.id;
    }

	public ClientInfo getClientInfo() {
		return mClientInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.mClientInfo = clientInfo;
	}

	public ServerInfo getServerInfo() {
        LogUtil.d(TAG, "getServerInfo() application = " + this + " serverInfo = " + this.serverInfo);
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	public String getLoginedSession() {
		return loginedSession;
	}

	public void setLoginedSession(String loginedSession) {
		this.loginedSession = loginedSession;
	}

	public String getLoadToken() {
		return loadToken;
	}

	public void setLoadToken(String loadToken) {
		this.loadToken = loadToken;
	}

	public void setShowAnimation(boolean show){
		showAnimation = show;
		// Turning animation on also turns on both backup animations; turning it off clears only
		// the main flag and leaves the other two as they were.
		if (show){
			setShowBackupDetailAnim(show);
			setShowBackupSizeAnim(show);
		}
	}

	public boolean isShowAnimation(){
		return showAnimation;
	}

	public void setShowBackupDetailAnim(boolean show) {
		 showBackupDetailAnim = show;
	}

	public  boolean isShowBackupDetailAnim() {
		return showBackupDetailAnim;
	}

	public void setShowBackupSizeAnim(boolean show){
		 showBackupSizeAnim = show;
	}

	public  boolean isShowBackupSizeAnim(){
		return showBackupSizeAnim;
	}



	@Override
	public void onTerminate() {
		LogUtil.d(TAG, "onTerminate()...");
		super.onTerminate();
	}

	@Override
	protected void finalize() throws Throwable {
		LogUtil.d(TAG, "finalize()...");
		super.finalize();
	}
	
	@Override
	public void onLowMemory() {
		LogUtil.d(TAG, "onLowMemory()...");
		super.onLowMemory();
	}
}
