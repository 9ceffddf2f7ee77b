/*
 * Deletes a list of file URLs in batches, sending one DeleteFilesRequest per batch under the
 * control of MultipleRequestBase. createRequest slices the next batch, and the request callbacks
 * report back through OnResponsed.
 */
package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.request.DeleteFilesRequest;

import java.util.List;

public class MultipleDeleteFilesRequest extends MultipleRequestBase implements
		DeleteFilesRequest.DeleteFilesListener {
	public List<String> reqFileUrlList;

	@Override
	protected RequestBase createRequest() {
		LogUtil.d("glg", "createRequest()");
		// Same clamping as the copy request: allCount 30 and index 25 give a 5-entry batch. The
		// list must hold at least allCount entries.
		List<String> subList = reqFileUrlList.subList(this.index,
				(index + onceCount > allCount) ? allCount : index + onceCount);
		LogUtil.d("MultipleDeleteFilesRequest", "reqFileUrlList size : " + reqFileUrlList.size()+" ," +
				"subList size : " + subList.size());
		DeleteFilesRequest mDeleteFilesRequest = new DeleteFilesRequest(this);

		mDeleteFilesRequest.reqFileUrlList = subList.toArray(new String[subList
				.size()]);
		mDeleteFilesRequest.setRequestTimeoutPeriod(40000);
		if (mDeleteFilesRequest == null) {
			LogUtil.d("glg", "createRequest() mDeleteFilesRequest== null");

		}
		return mDeleteFilesRequest;
	}

	public MultipleDeleteFilesRequest(int allCount, List<String> reqFileUrlList,
			OnMultipleRequestListener mListener) {
		super(allCount, mListener);
		this.reqFileUrlList = reqFileUrlList;
	}

	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d("gang", "onRequestError");
		this.OnResponsed(false, 0, request);

	}

	@Override
	public void onDeleteFilesRequestSuccess(DeleteFilesRequest request) {
		if (request.repResult == 0) {
			// Reports the batch length, so index moves exactly past the URLs just deleted; a
			// nonzero repResult fails the run.
			this.OnResponsed(true, request.reqFileUrlList.length, request);
		} else {
			this.OnResponsed(false, 0, request);
		}
	}

}
