/*
 * Runs a batch operation as a chain of requests. start sends the first request built by the
 * subclass's createRequest. Each successful OnResponsed call advances index and sends the next
 * request, until index reaches allCount. A failure, or stop, clears IsStart and removes the
 * current request's response listener, so no further batches are sent.
 */
package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/**
 * 批量文件操作：按批依次发送请求，每批请求由createRequest()去具体实现
 */
public abstract class MultipleRequestBase {

	public int onceCount = 25;// 每次操作个数
	public int allCount = 0;// 总数
	protected int index = 0;// 当前操作到的位置

	private OnMultipleRequestListener mListener;

	private RequestBase currentRequest;
	private boolean IsStart = false;

	public MultipleRequestBase(int allCount,
			OnMultipleRequestListener mListener) {
		this.allCount = allCount;
		this.mListener = mListener;
		this.index = 0;
		this.IsStart = false;
	}

	/**
	 * Acts only while not started. After stop, calling it again resumes from the current index,
	 * because index is not reset.
	 */
	public void start() {
		LogUtil.d("glg", "start()" + IsStart);
		if (!IsStart) {
			LogUtil.d("glg", "start()" + IsStart);
			IsStart = true;
			nextRequest();
		}
	}

	public OnMultipleRequestListener getMultipleRequestListener() {
		return mListener;
	}

	/**
	 * Removes the listener only when the current request is a RequestSessionBase; index and
	 * currentRequest are kept.
	 */
	public void stop() {
		LogUtil.d("glg", "stop()");
		IsStart = false;
		if (currentRequest != null) {
			LiveStorageApplication app = LiveStorageApplication.getInstance();
			if (app != null && currentRequest instanceof RequestSessionBase) {
				LogUtil.d("glg", "removeResponseListener()");
				app.removeResponseListener((RequestSessionBase) currentRequest);
			}

		}
	}

	protected void OnResponsed(boolean issuccessful, int progressCount,
			RequestBase request) {
		if (issuccessful) {
			OnProgress(request, progressCount);
		} else {
			OnRequestFail(request);
		}
	}

	private void OnRequestFail(RequestBase request) {
		this.stop();
		if (mListener != null)
			mListener.onMultipleRequestEnd(false, request);
	}

	private void OnResuestEnd(RequestBase request) {
		if (mListener != null)
			mListener.onMultipleRequestEnd(true, request);
	}

	/**
	 * Example with allCount 60: progress reads about 0.417 after the first 25, then 1.0 after the
	 * third batch, when the end is reported. After stop, progress is still reported, but no
	 * further request or end callback follows.
	 */
	private void OnProgress(RequestBase request, int count) {
		index += count;
		if (mListener != null)
			mListener.onMultipleRequestProgress((index * 1.0 / allCount), request);
		if (IsStart) {
			if (index >= allCount)
				OnResuestEnd(request);
			else
				nextRequest();
		}
	}

	/**
	 * A null request sends nothing, and no callback fires; without an application instance the run
	 * fails at once.
	 */
	private void nextRequest() {
		LogUtil.d("glg", "nextRequest()");
		RequestBase request = createRequest();
		if (request == null) {
			LogUtil.d("glg", "request == null");
		} else {
			currentRequest = request;
			LiveStorageApplication app = LiveStorageApplication.getInstance();
			if (app != null) {
				app.sendRequest(currentRequest);
				LogUtil.d("glg", "app.sendRequest");
			} else {
				LogUtil.d("glg", "app != null");
				OnRequestFail(currentRequest);
			}
		}
	}

	protected abstract RequestBase createRequest();

	public interface OnMultipleRequestListener {
		void onMultipleRequestProgress(double progress, RequestBase request);

		void onMultipleRequestEnd(boolean isSuccess, RequestBase request);
	}
}
