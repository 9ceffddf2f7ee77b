/*
 * Keeps one client connection to a storage server and routes all traffic over it. connectToServer
 * sends a ConnectRequest, and onConnected then stores the socket and starts the receive thread,
 * the heartbeat thread and the delayed heartbeat message. Session requests wait in mResponseList
 * until addReceivedData matches an incoming frame to them by cmdId and sequenceId; frames that
 * match no request become server notifications. Parsed responses and notifications are posted to a
 * main-looper Handler, so handleMessage delivers them to listeners on the main thread. The pending
 * list, the socket writes and the timeout thread share the lock on this object.
 */
package com.lenovo.livestorage.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.notify.HeartBeatNotify;
import com.lenovo.livestorage.server.notify.NewClientLoginNotify;
import com.lenovo.livestorage.server.notify.ServerConfigChangeNotify;
import com.lenovo.livestorage.server.request.HeartBeatRequest;
import com.lenovo.livestorage.util.AESEncode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the connect, receive-thread, heartbeat-request and heartbeat-thread listener
 * interfaces, so every helper reports back to this one instance.
 */
public class LiveStorageServer implements ConnectRequest.ConnectRequestListener, Handler.Callback,ReceiveDataThread.ReceiveDataListener,HeartBeatRequest.HeartBeatRequestListener,HeartBeatThread.HeartBeatThreadListener{
	
	private final static String TAG = "LiveStorageServer";
	
	/** log tag相关 */
	public static final String TAG_SERVER = "server_socket";
    
    /** 连接后连接状态监听器 */
    public interface LiveStorageServerListener{
    	/**
    	 * Called after onConnected has stored the socket and started the receive and heartbeat
    	 * threads.
    	 */
    	void onServerConnected(LiveStorageServer liveStorageServer);
    	void onServerDisconnected(LiveStorageServer liveStorageServer);
    	void onServerConnectedError();
    	
    }
    
    /** 收到通知后广播通知的监听器*/
    public interface LiveStorageNotifyListener{
    	
    }
	
    /**
     * MSG_RESULT carries a matched request in obj, with arg1 = 1 if parsing succeeded and arg2 =
     * cmdId; MSG_HEARTBEAT sends a new HeartBeatRequest; MSG_NOFIFICATION carries a parsed
     * notification in obj.
     */
    private final static int MSG_RESULT = 1;
    private final static int MSG_HEARTBEAT = 2;
    private final static int MSG_NOFIFICATION = 3;
    /** Between heartbeat requests: 1000 * 60 * 5 = 300000 ms, five minutes. */
    private final static long HEARTBEAT_DELAY = 1000 * 60 * 5;
    /** 单实例类 */
    private static LiveStorageServer gInst = null;
    
	/**
	 * Built with this server; every request, including notify feedback, is handed to it, and
	 * removeHandler cancels work by request listener.
	 */
	private RequestManager mRequestManager = null;
	
	/**
	 * Set in onConnected and closed and nulled in disconnect; writeSocketData uses it only while
	 * holding the lock on this object.
	 */
	private Socket mSocket;
	
	/**
	 * When this thread ends, onReceiveDataFinished tears the connection down.
	 */
	private ReceiveDataThread mReceivceThread;
	
	private HeartBeatThread mHeartBeatThread;
	
	/**
	 * Created lazily by sendRequest when a session request is pending; checkRequestListTimeout
	 * stops it and nulls it once no requests are pending.
	 */
	private RequestTimeOutThread mRequestTimeOutThread;
	
	/**
	 * True from connectToServer until onConnected or onRequestError; while true, further
	 * connectToServer calls return at once.
	 */
	private boolean mIsConnecting;
	
	/**
	 * True from onConnected until disconnect.
	 */
	private boolean mIsConnected;
	
	private List<LiveStorageServerListener> mServerListenerList;
	
	private List<LiveStorageNotifyListener> mNotifyListenerList;
	
	/** 保存当前服务器等待回应数据的消息列表*/
	private List<RequestSessionBase> mResponseList;
	

	/**
	 * Bound to the main looper, so handleMessage and posted runnables run on the main thread
	 * whatever thread sends them.
	 */
	private Handler mHandler;
	

	
	/**
	 * 单实例对象
	 */
	public static LiveStorageServer instance(){
		// Creates the instance on the first call; later calls return that same object.
		if(gInst == null){
			gInst = new LiveStorageServer();
		}
		return gInst;
	}
	
	private LiveStorageServer(){
		mServerListenerList = new ArrayList<LiveStorageServerListener>();
		mNotifyListenerList = new ArrayList<LiveStorageNotifyListener>();
		mRequestManager = new RequestManager(this);
		mResponseList = new ArrayList<RequestSessionBase>();
		mHandler = new Handler(Looper.getMainLooper(),this);
	}
	
	/**
	 * 增加连接状态监听器
	 * @param serverListener
	 */
	public void addServerListener(LiveStorageServerListener serverListener){
		// Removing first means a listener added twice appears once, moved to the end of the
		// notification order.
		mServerListenerList.remove(serverListener);
		mServerListenerList.add(serverListener);
	}
	
	/**
	 * 移除连接状态监听器
	 * @param listener
	 */
	public void removeServerListener(LiveStorageServerListener listener){
		mServerListenerList.remove(listener);
	}
	
	/**
	 * 增加通知监听器
	 * @param notifyListener
	 */
	public void addServerNotifyListener(LiveStorageNotifyListener notifyListener){
		// Unlike addServerListener, a null listener is ignored here.
		if(null != notifyListener){
			mNotifyListenerList.remove(notifyListener);
			mNotifyListenerList.add(notifyListener);
		}
	}
	
	/**
	 * 移除通知监听器
	 * @param listener
	 */
	public void removeServerNotifyListener(LiveStorageNotifyListener listener){
		mNotifyListenerList.remove(listener);
	}
	
    public void removeResponseListener(RequestSessionBase requestSessionBase){
    	if(requestSessionBase != null){
    		LogUtil.d(TAG_SERVER, "server.removeResponseListener cmdid=" + requestSessionBase.getClass().getSimpleName());
	    	synchronized (this) {
				// The listener is taken first: removeHandler matches by it, so this request's task is cancelled too.
				RequestBase.OnRequestListener listener = requestSessionBase.getRequestListener();
				if(listener != null) mRequestManager.removeHandler(listener);
				requestSessionBase.clearRuquestListener();
				if(mResponseList != null){
		    		mResponseList.remove(requestSessionBase);
		    	}
			}
    		// Runs after the lock is released; the method takes the same lock itself and stops the
    		// timeout thread if nothing is pending.
    		checkRequestListTimeout();
    	}
    }
    
    public void removeResponseListener(int cmdId){
    	 LogUtil.d(TAG_SERVER, " server.removeResponseListener cmdid=" + cmdId);
    	 // Matches are collected and removed after the loop, because removing during the for-each
    	 // loop would throw ConcurrentModificationException.
    	 List<RequestSessionBase> removeList = new ArrayList<RequestSessionBase>();
    	 synchronized (this) {
    		 List<RequestSessionBase> requestSessionBaseList = mResponseList;
    	    	for(RequestSessionBase sessionBase : requestSessionBaseList){
    	    		int cid = sessionBase.getCmdId();
    	    		if(cid == cmdId){
    	    			removeList.add(sessionBase);
    	    			// Each removed session also has its task cancelled in the request manager;
    	    			// the session's listener is not cleared here.
    	    			mRequestManager.removeHandler(sessionBase.getRequestListener());
    	    		}
    	    	}
    	    	requestSessionBaseList.removeAll(removeList);
		}
    	    	
    	checkRequestListTimeout();
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes alter the pending set.
     */
    public List<RequestSessionBase> getResponseList() {   	   	
    	return mResponseList;
    }
    
    /**
     * Drops the session from the pending list only, leaving the manager's handler and the
     * session's listener untouched; returns whether it was pending.
     */
    public boolean removeResponseList(RequestSessionBase base) {
    	boolean result = false;
    	synchronized (this) {
        	result = mResponseList.remove(base);
		}
    	
    	// 检查是否要停止超时的线程
    	checkRequestListTimeout();
    	return result;
    }
    
    /**
     * Used for a request that got no reply in time: it is marked timed out, then its error is
     * reported and it is removed on the main thread.
     */
    public void removeRequestTimeout(final RequestSessionBase requestSessionBase) {   
    	// 如果删除的请求不存在，则直接返回
    	if (null == requestSessionBase || !mResponseList.contains(requestSessionBase)) {   		
    		// A request that was already answered or removed is not pending, so it is not reported
    		// a second time.
    		return;
    	}
    	
    	requestSessionBase.setRequestTimeout();
        // Posted so handleRequestError runs on the main thread, like normal responses delivered
        // through handleMessage.
        mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				requestSessionBase.handleRequestError();
				removeResponseListener(requestSessionBase);
			}
		});
    	
		LogUtil.d("RequestTimeOut", " remove size=" + mResponseList.size() + " timeout:" + requestSessionBase.getClass().getSimpleName());
    }
    
    /**
     * The thread is stopped only when the list is empty and the thread still runs; the next
     * session request from sendRequest creates a new one.
     */
    private synchronized void checkRequestListTimeout() {
    	if (mResponseList.size() <= 0 && null != mRequestTimeOutThread && !mRequestTimeOutThread.isRequestTimeOutStoped()) {
    		mRequestTimeOutThread.stopRequestTimeOut();
    		mRequestTimeOutThread = null;
    	}
    }
    
	/**
	 * 清空所有等待数据的请求的状态
	 */
    private void clearRequestList(){
    	synchronized (this) {
    		// Copying and clearing first means that requests re-sent from an error callback join a
    		// fresh list instead of this loop; each old request then gets REQUEST_ERROR_CODE_1 and
    		// its error callback on the calling thread.
    		List<RequestSessionBase> requestList = new ArrayList<RequestSessionBase>(mResponseList);
    		mResponseList.clear();
        	for(RequestSessionBase requestSessionBase : requestList){
        		requestSessionBase.errorCode = RequestBase.REQUEST_ERROR_CODE_1;
    			requestSessionBase.errorString = RequestBase.REQUEST_ERROR_STR_1;
        		requestSessionBase.handleRequestError();
        	}
		}
    }
    
	/**
	 * 连接对应的服务器
	 * @param hostName
	 * @param port
	 */
	public boolean connectToServer(String hostName,int port){
		
		LogUtil.d(TAG_SERVER, "connectToServer()... mIsConnected = " + mIsConnected + " mIsConnecting = " + mIsConnecting);
		// Also returns true when a connection exists or is in progress, without sending a second
		// ConnectRequest.
		if (mIsConnected || mIsConnecting)
		{
			return true;
		}
		
		try {
			if(mSocket != null){
				mSocket.close();
				mSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Set before sending, so calls made before the result arrives return early.
		mIsConnecting = true;
		ConnectRequest connectRequest = new ConnectRequest(this);
		connectRequest.reqHostName = hostName;
		connectRequest.reqPort = port;
	    // The outcome arrives later through onConnected or onRequestError, so the true returned
	    // here means only that the attempt began.
	    sendRequest(connectRequest);
	    return true;
	}
	
	/**
	 * 获取服务器连接状态
	 */
	public boolean isConnected(){
		return mIsConnected;
	}
	
	/**
	 * 主动关闭连接
	 */
	public void disconnect(){		
		LogUtil.d(TAG_SERVER, "disconnect -- ");//test
		LogUtil.d("login_notify", "disconnect -- ");//test
		LogUtil.d("SOCKET", "disconnect() -- ");//test
		// Only the connected flag is cleared; mIsConnecting is not touched here.
		mIsConnected=false;
		// Drops any queued heartbeat so none is sent after the connection is closed.
		mHandler.removeMessages(MSG_HEARTBEAT);
		if(mReceivceThread != null){
			mReceivceThread.cancel();
			mReceivceThread=null;
		}
		if(mHeartBeatThread != null){
			mHeartBeatThread.stopHeartHeat();
			mHeartBeatThread=null;
		}
		// Same lock as writeSocketData, so the socket is not closed in the middle of a write.
		synchronized (this) {
			if(mSocket != null){
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(mReceivceThread != null){
			mReceivceThread.cancel();
			try {
				if(mReceivceThread != null){
					mReceivceThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mReceivceThread=null;
		}
		mSocket = null;
		LogUtil.d(TAG_SERVER, "disconnect -- end");//test
	};
	
	/**
	 * 发送请求 
	 * ，所有发出的对服务器的请求都在这里发出
	 *  
	 * @param request  发送请求参数类
	 */
	public boolean sendRequest(RequestBase request){
		//测试Log start
		if(request instanceof RequestSessionBase){
			LogUtil.d(TAG_SERVER, " sendRequest : SequenceId = " + ((RequestSessionBase)request).getSequenceId() + " cmdId=" + ((RequestSessionBase)request).getCmdId() + " ; " + request.getClass().getSimpleName());
		}else{
			LogUtil.d(TAG_SERVER, " sendRequest : not RequestSessionBase : " + request.getClass().getSimpleName());
		}
		//测试Log end
		request.setLiveStorageServer(this);
		// Replies to server notifications are refused here; sendNotifyFeedback sends them without
		// adding them to the pending list, since no reply is expected.
		if(request instanceof NotifySessionBase){
			/*被通知对服务器相应的网络请求须调用sendNotifyFeedback 发送*/
			LogUtil.w(TAG_SERVER, "Please use sendNotifyFeedback to response Notification!!!");
			return false;
		}else{
			if(request instanceof RequestSessionBase){
				RequestSessionBase sessionRequest = (RequestSessionBase)request;
				
				//考虑线程同步问题
				synchronized (this) {
					// Remove-then-add keeps one entry when the same session object is sent again.
					mResponseList.remove(sessionRequest);
					mResponseList.add(sessionRequest);
					// 有等待回应的请求，启动检查超时线程
					if (mResponseList.size() > 0) {
						// At most one timeout thread exists; it is started only when none is held.
						if (null == mRequestTimeOutThread) {
							mRequestTimeOutThread = new RequestTimeOutThread(this);		
							LogUtil.d(TAG, "mRequestTimeOutThread.getState() = " + mRequestTimeOutThread.getState());
							if (Thread.State.TERMINATED != mRequestTimeOutThread.getState()) {
								mRequestTimeOutThread.start();
							}
						}
					}
				}				
	    	}
		}
		// Every accepted request, session or not, goes to the manager; true means handed over, not
		// that the bytes were written.
		mRequestManager.sendRequest(request);
		return true;
	}
   
	/**
	 *发送通知收到后的反馈消息
	 */
	public boolean sendNotifyFeedback(NotifySessionBase request){
		//测试log start
		LogUtil.d(TAG_SERVER, "---- sendNotifyFeedback " + (request == null ? null :request.getClass().getSimpleName()) + " sequenceId=" + request.getSequenceId());
		//测试log end
		request.setLiveStorageServer(this);
		mRequestManager.sendRequest(request);
		return true;
	}
	
	/**
	 * 写入请求数据到socket
	 * @param requestData 需要写入的数据
	 */
	public boolean writeSocketData(byte[] requestData,final SessionBase request){
		
		synchronized (this) {
			boolean isSuccuss = false;
			if(mSocket != null){
				try {
					request.setRequestStartTime(System.currentTimeMillis());
					OutputStream outputStream = mSocket.getOutputStream();
					outputStream.write(requestData);
					isSuccuss = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return isSuccuss;
		}
		
	}
	
	/**
	 * 通知回应或者通知数据
	 * @param dataBuffer 收到的数据
	 */
	public void addReceivedData(byte[] dataBuffer){
		LogUtil.d(TAG_SERVER, " addReceivedData ");
		// Frame layout: an int flag (1 = AES-encrypted, 0 = plain), an int payload length, then
		// the payload.
		BinaryInputStream dataBuffIn = new BinaryInputStream(dataBuffer);
		int isEncode = dataBuffIn.readInt();
		int encodeDataLen = dataBuffIn.readInt();
		// The length is checked against the whole buffer; for a 100-byte buffer a declared length
		// of 120 drops the frame.
		if(encodeDataLen < 0 || encodeDataLen > dataBuffer.length){
			LogUtil.e(TAG_SERVER, "invalid dataBuffer length: " + encodeDataLen);
			return;
		}
		byte [] data = dataBuffIn.readBytes(encodeDataLen);
		byte [] decodeData = new byte[encodeDataLen];
		
		if(isEncode == 1){
			//进行解密处理
			decodeData = AESEncode.aesDecrypt(data);
		}else if(isEncode == 0){
			decodeData = data;
		}
		
		if(decodeData == null){
			LogUtil.e(TAG_SERVER, "decode dataBuffer error");
			return;
		}
		
		// The payload begins with the sequence id and then the cmd id, which together identify the
		// request it answers.
		BinaryInputStream  in = new BinaryInputStream(decodeData);
		
		
		int sequenceId = in.readInt();
		int cmdId = in.readInt();
		
		RequestSessionBase request = null;
		// The first pending request whose cmdId and sequenceId both match is removed under the
		// lock, so a later timeout pass or duplicate frame no longer finds it.
		synchronized (this) {
			for(int i = 0; i < mResponseList.size(); i ++){
				RequestSessionBase element = mResponseList.get(i);
		    	if (element.getCmdId() == cmdId && element.getSequenceId() == sequenceId)
		    	{
		    		request = element;
		    		LogUtil.d(TAG_SERVER, "server.addReceivedData  find request=" + request.getClass().getSimpleName() + " cmdId=" + cmdId + " sequenceId=" + sequenceId + " receivetime=" + ( System.currentTimeMillis() - element.getRequestStartTime()));
		    		break;
		    	}
			}
			if(request != null){
				mResponseList.remove(request);
				// Called while holding the lock; this is allowed because Java locks are reentrant.
				checkRequestListTimeout();
			}
		}
		if(request != null){
			LogUtil.d(TAG_SERVER, "---- Response sequenceId = " + sequenceId + " cmdId=" + cmdId + " ; " + request.getClass().getSimpleName());
			LogUtil.d("SOCKET", " the type is Request : " + request.getClass().getSimpleName());
			
			//交给主线程处理回应
			Message msg = mHandler.obtainMessage(MSG_RESULT);
			// Parsing runs on the receive thread; only the success flag and the request reach the
			// main thread.
			msg.arg1 = request.parseResponseData(in) ? 1 : 0;
			msg.arg2 = cmdId;
			msg.obj = request;
			msg.sendToTarget();
		}else{
			// A frame that answers no pending request is treated as a notification; an unknown
			// cmdId gives null and the frame is dropped.
			NotifySessionBase notifySessionBase = createServerNotification(cmdId);//创建通知的类
			LogUtil.d(TAG_SERVER, "----receive Notify sequenceId = " + sequenceId + " cmdId=" + cmdId + " notifySessionBase:" + (notifySessionBase == null ? "null" :notifySessionBase.getClass().getSimpleName()));
			LogUtil.d("SOCKET", " the type is Notify : " + (notifySessionBase == null ? "null" :notifySessionBase.getClass().getSimpleName()));
			if(notifySessionBase != null){
				notifySessionBase.setLiveStorageServer(this);
				notifySessionBase.setSequenceId(sequenceId);
				// The list is created in the constructor and never reassigned, so this posts every
				// recognised notification.
				if(mNotifyListenerList != null){
					Message msg = mHandler.obtainMessage(MSG_NOFIFICATION);
					msg.arg1 = notifySessionBase.parseNotifyData(in) ? 1 : 0;
					msg.obj = notifySessionBase;
					msg.sendToTarget();
				}
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == MSG_RESULT){
			boolean result = (msg.arg1 == 1);
			RequestSessionBase requestSessionBase = (RequestSessionBase)msg.obj;
			//测试Log start
			if(result){
				LogUtil.d(TAG_SERVER, "----handleMessage success Response sequenceId = " + requestSessionBase.getSequenceId() + " cmdId=" + requestSessionBase.getCmdId() + " ; " + requestSessionBase.getClass().getSimpleName());
				requestSessionBase.handleResponseOK();
			}else{
				LogUtil.d(TAG_SERVER, "----handleMessage error Response sequenceId = " + requestSessionBase.getSequenceId() + " cmdId=" + requestSessionBase.getCmdId() + " ; " + requestSessionBase.getClass().getSimpleName());
				requestSessionBase.handleRequestError();
			}
			//测试Log end
		}else if(msg.what == MSG_HEARTBEAT){
			// This server is the heartbeat request's listener, and its onHeartBeatRequested
			// schedules the next MSG_HEARTBEAT, so heartbeats repeat every HEARTBEAT_DELAY.
			HeartBeatRequest heartbeatRequest = new HeartBeatRequest(this);
			sendRequest(heartbeatRequest);
		}else if(msg.what == MSG_NOFIFICATION){
			NotifySessionBase notifySessionBase = (NotifySessionBase)msg.obj;
			handleNotifyReceived(notifySessionBase);
		}
		return false;
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d("SOCKET", "onRequestError()");
		if(mReceivceThread != null){
			mReceivceThread.cancel();
			mReceivceThread = null;
		}
		if(mHeartBeatThread != null){
			mHeartBeatThread.stopHeartHeat();
			mHeartBeatThread = null;
		}
		mIsConnecting=false;
		LogUtil.i(TAG_SERVER, "liveStorageServer.onRequestError()... listener size = " + mServerListenerList.size());
		List<LiveStorageServerListener> listeners = mServerListenerList;
		for(LiveStorageServerListener listener : listeners){
			listener.onServerConnectedError();
		}
	}

	@Override
	public void onConnected(ConnectRequest request) {
		mIsConnecting=false;
		// The socket is stored before the receive thread starts, because the thread is given it
		// through its socket field.
		mSocket = request.repSocket;
		mIsConnected = true;
		
		mReceivceThread = new ReceiveDataThread(this, this);
		mReceivceThread.socket = mSocket;
		mReceivceThread.start();
		
		mHeartBeatThread = new HeartBeatThread(this, this);
		mHeartBeatThread.start();
		// the first heartbeat request, after the same delay as each next one
		mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT,HEARTBEAT_DELAY);
		
		LogUtil.d("onServerConnected", "mListenerList size: " + mServerListenerList.size());
		List<LiveStorageServerListener> listeners = mServerListenerList;
		for(LiveStorageServerListener listener : listeners){
			LogUtil.d("onServerConnected", "server onConnected");
			listener.onServerConnected(this);
		}
		
	}

	@Override
	public void onReceiveDataFinished(ReceiveDataThread receiveThread) {
		LogUtil.d(TAG_SERVER, "onReceiveDataFinished -- ");//test
		LogUtil.d("login_notify", "onReceiveDataFinished ---");
		LogUtil.d("SOCKET", "onReceiveDataFinished --- serverListener.size()=" + mServerListenerList.size() );//test
		// A late report of an earlier connection's thread must not end the current one.
		if(mReceivceThread != null && mReceivceThread != receiveThread) return;
		// Order matters: the connection is closed first, pending requests are failed next, and
		// only then are listeners told.
		disconnect();
		clearRequestList();
		List<LiveStorageServerListener> listeners = mServerListenerList;
		for(LiveStorageServerListener listener : listeners){
			LogUtil.d(TAG_SERVER, "onReceiveDataFinished  -- onServerDisconnected()");//test
			LogUtil.d("SOCKET", "onReceiveDataFinished --- onServerDisconnected() ");
			listener.onServerDisconnected(this);
		}
	}
//---------------------heartbeat thread listener---------------	
	@Override
	public void onHeartBeatRequested(HeartBeatRequest request) {
		// Rescheduling here keeps the heartbeat cycle going for as long as the connection lasts.
		mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT,HEARTBEAT_DELAY);
		
	}
	@Override
	public void onHeartBeatFinished() {
		LogUtil.d("Heart", "onHeartBeatFinished -- ");
		// Only closes the connection; this method neither fails pending requests nor notifies
		// listeners.
		disconnect();
		
	}
	public void resetHeartBeat(){
		// Runs only while a heartbeat thread exists and has not stopped.
		if(mHeartBeatThread != null && !mHeartBeatThread.isHeartHeatStoped()){
			LogUtil.d("SOCKET", "resetHeartBeat --- ");
			mHeartBeatThread.resetHeartBeatTime();
		}
	}
	/*
	 * 处理推送通知
	 * 根据NotifyCmdID不同，进行在前台（activity）中监听
	 * 该处考虑到需要在主线程里处理数据，与其中监听的原理相同
	 */
	private void handleNotifyReceived(NotifySessionBase notifySessionBase){
		// Each listener is checked against the interface for this cmdId, so a listener that
		// implements several interfaces still gets only the matching callback.
		List<LiveStorageNotifyListener> liveStorageNotifyListenerList = mNotifyListenerList;
		if(liveStorageNotifyListenerList != null){
			for(int i = 0; i< liveStorageNotifyListenerList.size(); i++){
				LiveStorageNotifyListener notifyListener = liveStorageNotifyListenerList.get(i);
				switch (notifySessionBase.getCmdId()) {
				//监听服务器配置改变通知
				case ServerConfigChangeNotify.RequestId:
					if(notifyListener instanceof ServerConfigChangeNotify.ServerConfigChangeListener){
						((ServerConfigChangeNotify.ServerConfigChangeListener)notifyListener).onServerConfigChanged((ServerConfigChangeNotify)notifySessionBase);
					}
					break ;
				//监听客户端备份信息改变通知
				case ClientBackupInfoChangeNotify.RequestId:
					if(notifyListener instanceof ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener){
						((ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener)notifyListener).onClientBackupInfoChange((ClientBackupInfoChangeNotify)notifySessionBase);
					}
					break ;
				//监听客户端有新用户登录通知（即被挤掉的通知)
				case NewClientLoginNotify.RequestId:
					if(notifyListener instanceof NewClientLoginNotify.NewClientLoginListener){
						((NewClientLoginNotify.NewClientLoginListener)notifyListener).onNewClientLogin((NewClientLoginNotify)notifySessionBase);
					}
					break;
				//监听客户端挤掉用户通知（即用户被挤掉)
				case DeleteClientnfoNotify.RequestId:
					if(notifyListener instanceof DeleteClientnfoNotify.DeleteClientnfoListener){
						((DeleteClientnfoNotify.DeleteClientnfoListener)notifyListener).onDeleteClientnfo((DeleteClientnfoNotify)notifySessionBase);
					}
					break;	
				//监听服务器心跳包通知
				case HeartBeatNotify.RequestId:
					if(notifyListener instanceof HeartBeatNotify.HeartBeatNotifyListener){
						((HeartBeatNotify.HeartBeatNotifyListener)notifyListener).onHeartBeatNotified((HeartBeatNotify)notifySessionBase);
					}
					break ;
				}
			}
		}
	}
	/**
	 * Maps the five known notification cmd ids to new empty objects; any other id gives null.
	 */
	private NotifySessionBase createServerNotification(int cmdId){
		NotifySessionBase notifySessionBase = null;		
		switch (cmdId) {
			case ServerConfigChangeNotify.RequestId:
				notifySessionBase = new ServerConfigChangeNotify();
				break ;
			case ClientBackupInfoChangeNotify.RequestId:
				notifySessionBase = new ClientBackupInfoChangeNotify();
				break ;
			case DeleteClientnfoNotify.RequestId:
				notifySessionBase = new DeleteClientnfoNotify();
				break ;
			case HeartBeatNotify.RequestId:
				notifySessionBase = new HeartBeatNotify();
				break ;
			case NewClientLoginNotify.RequestId:
				notifySessionBase = new NewClientLoginNotify();
				break ;
		}
		return notifySessionBase;

	}
}
