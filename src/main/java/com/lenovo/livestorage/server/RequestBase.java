/*
 * Base for one request to the server: subclasses do the work in doRequest, and RequestManager runs
 * it in a RequestTask, then calls handleRequestOK or handleRequestError with the result.
 * Cancellation, the error code and text, a start timestamp and a timeout period are kept here and
 * shared with the task and the server.
 */
package com.lenovo.livestorage.server;

public abstract class RequestBase {
    protected LiveStorageServer mServer;
    private OnRequestListener mListener;
    /**
     * These start as 0 and an empty string until a subclass sets them; setRequestTimeout in
     * RequestSessionBase, for one, sets -4 and its matching text before the error is reported.
     */
    public int errorCode = 0;
    public String errorString = "";
    private RequestManager.RequestTask mExecTask;
    private boolean mCancel = false;
    private Object mExtra;
    
    /**
     * Stays -1 until RequestManager's task stamps it with System.currentTimeMillis() just before
     * doRequest runs.
     */
    private long requestStartTime = -1;
    private long requestTimeoutPeriod = REQUEST_TIMEOUT_PERIOD;
    private static final long REQUEST_TIMEOUT_PERIOD = 15000;
    
    /** 错误码 */
    public static final int REQUEST_ERROR_CODE_1 = -1;
    public static final int REQUEST_ERROR_CODE_2 = -2;
    public static final int REQUEST_ERROR_CODE_3 = -3;
    public static final int REQUEST_ERROR_CODE_4 = -4;
    public static final String REQUEST_ERROR_STR_1 = "服务器未连接";
    public static final String REQUEST_ERROR_STR_2 = "无效的请求数据";
    public static final String REQUEST_ERROR_STR_3 = "发送请求数据失败";
    public static final String REQUEST_ERROR_STR_4 = "请求超时";
    
    public RequestBase(OnRequestListener listener) {
        mListener = listener;
    }

    /**
     * 返回开始发送时间
     */
    public long getRequestStartTime() {
        return requestStartTime;
    }

    /**
     * 设置开始发送时间
     */
    public void setRequestStartTime(long requestStartTime) {
        this.requestStartTime = requestStartTime;
    }
    
    /**
     * 请求超时时间
     */
    public long getRequestTimeoutPeriod() {
        return requestTimeoutPeriod;
    }

    /**
     * 设置请求超时时间
     */
    public void setRequestTimeoutPeriod(long requestTimeoutPeriod) {
        this.requestTimeoutPeriod = requestTimeoutPeriod;
    }
    
    public void clearRuquestListener() {
        mListener = null;
    }

    public OnRequestListener getRequestListener() {
        return mListener;
    }

    public void setLiveStorageServer(LiveStorageServer server) {
        mServer = server;
    }

    /**
     * The flag is set before mExecTask is checked. A request cancelled before its task has
     * registered is still caught, because the task tests isCancel right after registering itself.
     */
    public void cancel() {
        mCancel = true;
        if (mExecTask != null) {
            mExecTask.cancel(false);
        }
    }

    public boolean isCancel() {
        return mCancel;
    }

    void setExecTask(RequestManager.RequestTask task) {
        mExecTask = task;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public void handleRequestOK() {

    }

    /**
     * The error is reported only while a listener is attached; after clearRuquestListener it is
     * silently dropped. A null errorString is replaced with a default text before the listener
     * sees the request.
     */
    public void handleRequestError() {
        if (mListener != null) {
            if (errorString == null) {
                errorString = "处理出错";
            }
            mListener.onRequestError(this);
        }
    }

    protected abstract boolean doRequest();

    public interface OnRequestListener {
        /** 收到请求失败 */
        void onRequestError(RequestBase request);
    }
}
