/*
 * Runs each request in its own RequestTask and keeps a list of requests in flight, guarded by this
 * object's lock. sendRequest adds the request and starts its task. The task stamps the start time,
 * resets the server heartbeat and calls doRequest, then removes the request from the list when it
 * finishes or is cancelled. A request not cancelled gets handleRequestOK or handleRequestError,
 * and a failed RequestSessionBase is also dropped from the server's response list. removeHandler
 * detaches a listener from every request still in the list.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.request.DeleteFilesRequest;
import com.lenovo.livestorage.util.AsyncTaskEx;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {

    private LiveStorageServer mServer;
    private List<RequestBase> mRequestList;
    private static final String TAG_SERVER = "server_socket";
    public RequestManager(LiveStorageServer server) {
        mServer = server;
        mRequestList = new ArrayList<RequestBase>();
    }

    /**
     * A null request is ignored. The task is started with no execute arguments; doInBackground
     * reads the request from the task's field, not from its params.
     */
    public void sendRequest(RequestBase request) {
        if (request != null) {
            synchronized (this) {
                mRequestList.add(request);
            }
            new RequestTask(request).execute();
        }
    }

    /**
     * Listeners are matched by identity, not equals. Matching requests are cancelled and lose
     * their listener but stay in the list until their task's onCancelled or onPostExecute removes
     * them.
     */
    public void removeHandler(RequestBase.OnRequestListener handler) {
        synchronized (this) {
             for(int i = 0;i<mRequestList.size();i++){
                 RequestBase request = mRequestList.get(i);
                 RequestBase.OnRequestListener listener = request.getRequestListener();
                 if(listener == handler){
                     request.cancel();
                     request.clearRuquestListener();
                 }
                 
             }
        }
    }

    private void removeRequest(RequestBase request) {
        synchronized (this) {
            mRequestList.remove(request);
        }
    }

    class RequestTask extends AsyncTaskEx<RequestBase, String, Boolean> {

        private RequestBase mRequest = null;

        public RequestTask(RequestBase request) {
            mRequest = request;
        }

        @Override
        protected void onPreExecute() {
            // The task registers itself before testing isCancel. A later cancel() then finds this
            // task and cancels it, while an earlier cancel() has already set the flag that is
            // caught here.
            mRequest.setExecTask(this);
            if (mRequest.isCancel()) {
                this.cancel(false);
            } else {
                LogUtil.d("SOCKET",">----> start write ----> "+mRequest.getClass().getSimpleName());
            }
        }

        @Override
        protected Boolean doInBackground(RequestBase... params) {
            if(mRequest instanceof NotifySessionBase){
                LogUtil.d(TAG_SERVER, "  doInBackground mRequest = " + mRequest.getClass().getSimpleName() + " cmdid="+((NotifySessionBase)mRequest).getCmdId()+" sequenceId="+((NotifySessionBase)mRequest).getSequenceId()+" requesttime = "+mRequest.getRequestStartTime());
            }else if (mRequest instanceof RequestSessionBase) {
                LogUtil.d(TAG_SERVER, "  doInBackground mRequest = " + mRequest.getClass().getSimpleName() + " cmdid="+((RequestSessionBase)mRequest).getCmdId()+" sequenceId="+((RequestSessionBase)mRequest).getSequenceId()+" requesttime = "+mRequest.getRequestStartTime());
                if(mRequest instanceof DeleteFilesRequest){
                    LogUtil.d("guo", "  doInBackground mRequest = " + mRequest.getClass().getSimpleName() + " cmdid="+((RequestSessionBase)mRequest).getCmdId()+" sequenceId="+((RequestSessionBase)mRequest).getSequenceId()+" requesttime = "+mRequest.getRequestStartTime());

                }
            }
            // The start time is stamped only here, after the log lines above have printed the old
            // value, which is -1 on a first run.
            mRequest.setRequestStartTime(System.currentTimeMillis());
            mServer.resetHeartBeat();
            return mRequest.doRequest();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeRequest(mRequest);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            LogUtil.d("SOCKET",">----> end write ---->");
            removeRequest(mRequest);
            LogUtil.d(TAG_SERVER, "  onPostExecute mRequest.isCancel() ? " + mRequest.isCancel() + " ; mRequest = "
                    + (mRequest == null ? null : mRequest.getClass().getSimpleName()) + " ; req success = " + success);
            // A cancelled request gets neither callback, whatever success value doRequest
            // returned.
            if (!mRequest.isCancel()) {
                LogUtil.d(TAG_SERVER, "  onPostExecute request success ? " + success + " ; " + (success ? "mRequest.handleRequestOK();" : "mRequest.handleRequestError();"));
                if(mRequest instanceof DeleteFilesRequest){
                    LogUtil.d("guo", "  onPostExecute request success ? " + success + " ; " + (success ? "mRequest.handleRequestOK();" : "mRequest.handleRequestError();"));
                }
                if (success) {
                    mRequest.handleRequestOK();
                } else {
                    mRequest.handleRequestError();
                    // The request is dropped from the server's response list only on failure and
                    // only for session requests, with mServer checked for null first.
                    if (mRequest instanceof RequestSessionBase
                            && mServer != null) {
                        mServer.removeResponseList((RequestSessionBase) mRequest);
                    }
                }
            }
        }
    }
}
