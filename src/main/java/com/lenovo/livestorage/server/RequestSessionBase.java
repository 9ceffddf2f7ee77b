/*
 * Turns a numbered request into the framed byte packet sent to the server. Each instance takes the
 * next sequence id from a shared counter. toRequestBytes wraps the subclass payload with that id
 * and the command id, encrypts the result unless the command is init or server version, then adds
 * two length-prefixed headers around it.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.request.GetServerVersionRequest;
import com.lenovo.livestorage.server.request.InitRequest;
import com.lenovo.livestorage.server.utils.ByteUtil;
import com.lenovo.livestorage.util.AESEncode;

/**
 * 服务器的请求基类.
 * 
 */
public abstract class RequestSessionBase extends SessionBase {

    static int gSequenceCount = 0;
    private int mSequenceId = 0;

    public RequestSessionBase(OnRequestListener listener) {
        super(listener);
        mSequenceId = generateSequenceId();
    }

    /**
     * The method is static and synchronized, so constructors running at the same time each get a
     * distinct id, and the first id is 1. Past Integer.MAX_VALUE the increment wraps to negative
     * values.
     */
    private static synchronized int generateSequenceId() {
        return ++gSequenceCount;
    }

    @Override
    public int getSequenceId() {
        return mSequenceId;
    }

    /**
     * 设置请求超时，handleRequestError时处理
     */
    public void setRequestTimeout(){
        this.errorCode = REQUEST_ERROR_CODE_4;
        this.errorString = REQUEST_ERROR_STR_4;
    }
    
    @Override
    public abstract int getCmdId();

    public abstract void gererateRequest(BinaryOutputStream out);

    /**
     * By default any response is accepted without reading from the stream.
     */
    public boolean parseResponseData(BinaryInputStream in) {
        return true;
    }

    /*
     * 编码
     */
    @Override
    public byte[] toRequestBytes() {
        BinaryOutputStream out = new BinaryOutputStream();
        gererateRequest(out);
        byte[] content = out.toArrayBytes();
        
        BinaryOutputStream out1 = new BinaryOutputStream();
        out1.writeInt(mSequenceId);
        out1.writeInt(getCmdId());
        out1.writeBytes(content);
        content = out1.toArrayBytes();
        
        int isDefault = 1;
        // isDefault is 0 only for InitRequest and GetServerVersionRequest, which are sent as
        // plaintext. Every other command is encrypted and flagged 1.
        if(getCmdId() == InitRequest.RequestId || getCmdId() == GetServerVersionRequest.RequestId){
            isDefault = 0;
        }
        if (0 == isDefault) {

        } else {
            content = AESEncode.aesEncrypt(content);
            if (content == null) return null; // no key yet: doRequest reports bad data
        }

        // Example: if the sequence-id, command and payload block is L bytes after the optional
        // encryption, contentLength1 is L. contentLength2 is then L plus the isDefault and length
        // ints written before the body.
        int contentLength1 = content.length;
        // 添加包头
        BinaryOutputStream out2 = new BinaryOutputStream();
        out2.writeInt(isDefault);
        out2.writeInt(contentLength1);
        // body内容
        out2.writeBytes(content);
        content = out2.toArrayBytes();
        int contentLength2 = content.length;

        // proto包头
        BinaryOutputStream out3 = new BinaryOutputStream();
        out3.writeInt(0x6C697665);
        out3.writeInt(contentLength2);
        out3.writeBytes(content);
        LogUtil.d("RequestSessionBase", "RequestSessionBase write contentLength=" + contentLength2 + " mSequenceId="
                + mSequenceId + " " + getClass().getSimpleName());
        LogUtil.d("RequestSessionBase", "byte2hex : " + ByteUtil.byte2hex(out3.toArrayBytes()));

        return out3.toArrayBytes();
    }
}
