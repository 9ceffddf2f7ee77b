/*
 * Sends a usage event with command 0x7013. Callers set ReqEventAction and ReqEventLabel and may
 * call addUserParam any number of times before gererateRequest, which writes action, label, the
 * parameter count and each parameter. parseResponseData reads only repResult, and handleResponseOK
 * passes the request to the listener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A usage event (action, label, user params) for the server's statistics. */
public class PostBigDataRequest extends RequestSessionBase {
	public static final int RequestId = 0x7013;

	// request
	public String ReqEventAction;
	public String ReqEventLabel;
	/**
	 * Params pile up across addUserParam calls and are never cleared, so a reused object sends the
	 * earlier ones again.
	 */
	private List<String> mUserParams = new ArrayList<String>();

	// response
	public int repResult;

	public PostBigDataRequest(PostBigDataRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeString(ReqEventAction);
		out.writeString(ReqEventLabel);
		// The count goes before the strings so the reader knows how many follow; an empty list
		// sends just 0.
		out.writeInt(mUserParams.size());
		for (String s : mUserParams) {
			out.writeString(s);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		return true;
	}

	public void addUserParam(String[] params) {
		mUserParams.addAll(Arrays.asList(params));
	}

	@Override
	public void handleResponseOK() {
		PostBigDataRequestListener listener = (PostBigDataRequestListener) getRequestListener();
		if (listener != null) {
			listener.onRequstResult(this);
		}
	}

	public interface PostBigDataRequestListener extends RequestBase.OnRequestListener {
		void onRequstResult(PostBigDataRequest request);
	}
}
