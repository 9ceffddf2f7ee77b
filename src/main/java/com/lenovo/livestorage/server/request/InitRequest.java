/*
 * Runs the session-opening exchange: it sends a connect token, then reads a result code, a server
 * description, a session token and an AES key. A non-empty key is written into the static
 * AESEncode.AES_DYNAMIC_KEY, so every later AESEncode call uses the key from the last such
 * response. On success, the listener given to the constructor receives onInitSuccess with this
 * object, from which the rep fields can be read.
 */
package com.lenovo.livestorage.server.request;

import android.text.TextUtils;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;
import com.lenovo.livestorage.util.AESEncode;

/** 
 * @ClassName: InitRequest 
 * @Description: 通信初始化，交换AES密钥
 */
public class InitRequest extends RequestSessionBase {

	public static final int RequestId = 0x5000;
	
	// 请求字段
	public String reqConnectToken;

	// 应答字段
	public int repResult;
	public ServerInfo repServerInfo;
	public String repToken;
	public String repAesKey;
	
	public InitRequest(InitRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream output) {
		// The connect token is the only request field.
		output.writeString(reqConnectToken);
	}

	/**
	 * Fields are consumed in wire order: result int, ServerInfo block, token, then key; moving any
	 * read shifts all later ones.
	 */
	@Override
	public boolean parseResponseData(BinaryInputStream data) {
		// 应答数据

		repResult = data.readInt();
		ServerInfo serverInfo = new ServerInfo();
		ParseDataUtil.parseDataToServerInfo(data, serverInfo);
		repServerInfo = serverInfo;
		LogUtil.d("GetServerInfo","repServerInfo = "
				+ repServerInfo.toString());

		repToken = data.readString();
		
		repAesKey = data.readString();
		// TextUtils.isEmpty covers both null and zero length; in that case the previously stored
		// key stays in effect and only an error is logged.
		if (!TextUtils.isEmpty(repAesKey)) {
			LogUtil.d("socket", "repAesKey received");
			// 如果 repAesKey 不为空，标记密钥串，设置AES加密密钥
			AESEncode.AES_DYNAMIC_KEY = repAesKey;
		} else {
			LogUtil.e("socket", "repAesKey = null");
		}
		// Returns true whatever repResult holds, so the result code must be checked by whoever
		// reads this object.
		return true;
	}

	@Override
	public void handleResponseOK() {
		// The cast relies on the listener passed to the constructor being an InitRequestListener;
		// a null listener is silently skipped.
		InitRequestListener listener = (InitRequestListener) getRequestListener();
		if (listener != null) {
			listener.onInitSuccess(this);
		}
	}

	// 请求回调接口
	public interface InitRequestListener extends RequestBase.OnRequestListener {
		void onInitSuccess(InitRequest initRequest);
	}
}
