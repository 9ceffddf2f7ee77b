/*
 * Copies or moves a list of file URLs into a target directory in batches, sending one
 * CopyOrMoveFilesRequest per batch under the control of MultipleRequestBase. createRequest slices
 * the next batch from reqFileUrlList. The request callbacks report through OnResponsed, which
 * advances by the batch length on success.
 */
package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.request.CopyOrMoveFilesRequest;

import java.util.List;

public class MultipleCopyOrMoveFilesRequest extends MultipleRequestBase
		implements CopyOrMoveFilesRequest.CopyOrMoveFilesListener {
	private String path;
	public List<String> reqFileUrlList;
	public int reqOPType;
	/**
	 * Values for reqOPType, passed unchanged to each request's reqOperationType.
	 */
	public static final int COPY_TYPE = 0;
	public static final int MOVE_TYPE = 1;

	@Override
	protected RequestBase createRequest() {
		LogUtil.d("glg", "createRequest()");
		// The end index is clamped to allCount: with allCount 60, onceCount 25 and index 50, the
		// batch holds 10 URLs. reqFileUrlList must hold at least allCount entries.
		List<String> subList = reqFileUrlList.subList(this.index,
				(index + onceCount > allCount) ? allCount : index + onceCount);

		CopyOrMoveFilesRequest mCopyOrMoveFilesRequest = new CopyOrMoveFilesRequest(
				this);

		mCopyOrMoveFilesRequest.reqFileUrlList = subList
				.toArray(new String[subList.size()]);

		mCopyOrMoveFilesRequest.reqOperationType = reqOPType;
		mCopyOrMoveFilesRequest.reqTargetDir = path;
		mCopyOrMoveFilesRequest.setRequestTimeoutPeriod(40000);
		if (mCopyOrMoveFilesRequest == null) {
			LogUtil.d("glg", "createRequest() mCopyOrMoveFilesRequest== null");

		}
		return mCopyOrMoveFilesRequest;
	}

	public MultipleCopyOrMoveFilesRequest(int allCount, String path,
			List<String> reqFileUrlList, int reqOPType,
			OnMultipleRequestListener mListener) {
		super(allCount, mListener);
		this.path = path;
		this.reqFileUrlList = reqFileUrlList;
		this.reqOPType = reqOPType;
	}

	@Override
	public void onRequestError(RequestBase request) {
		this.OnResponsed(false, 0, request);

	}

	@Override
	public void onCopyOrMoveFilesRequestSuccess(CopyOrMoveFilesRequest request) {
		// A repResult of 0 counts as success; any other value ends the whole run as failed.
		if (request.repResult == 0) {
			this.OnResponsed(true, request.reqFileUrlList.length, request);
		} else {
			this.OnResponsed(false, 0, request);
		}
	}

}
