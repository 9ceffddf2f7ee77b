/*
 * Base for the app's fragments that keeps the host activity, a loading dialog and the
 * LiveStorageApplication it attaches to, and sends server requests through that application.
 * Subclasses override the empty hooks for back presses, login, server state and client notices.
 * These hooks return nothing, except onBackPressed, which returns false here to mean the press was
 * not handled.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;

public class BaseFragment extends Fragment {
    
    protected Activity mActivity;
    private LiveStorageProgressDialog mProgressDialog;
    private LiveStorageApplication app;
    
    @Override
    public void onAttach(Activity activity) {
        LogUtil.d("HomeActivity", "baseFragment onAttach");
        // Built once per attach with a fixed loading message; showProgress toggles this same
        // dialog.
        mProgressDialog = new LiveStorageProgressDialog(activity, false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.common_loading_data));
        // Taken from the host activity; while it is null, sendRequest and removeResponseListener
        // do nothing.
        app = (LiveStorageApplication)activity.getApplication();
        mActivity = activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onResume() {
    		LogUtil.d("BaseFragment", "BaseFragment onResume mActivity:"+mActivity.getClass().getSimpleName()+",getactivity : "+getActivity().getClass().getSimpleName());
        super.onResume();
    }
    
    /**
     * Always dismisses first, so repeated show calls do not stack dialogs; show(true) reopens it
     * and show(false) leaves it closed.
     */
    public void showProgress(boolean bShow) {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            if (bShow) {
                mProgressDialog.show();
                LogUtil.d("Dialog", "show ");
            }
            else
            	LogUtil.d("Dialog", "dismiss ");            	
        }
    }
    
    /**
     * Requests made before onAttach are dropped silently rather than queued.
     */
    public void sendRequest(RequestBase request) {
        if (app != null) {
            app.sendRequest(request);
        }
    }
    
    public void removeResponseListener(RequestSessionBase requestSessionBase) {
        if (app != null) {
            app.removeResponseListener(requestSessionBase);
        }
    }
    
    /**
     * Unlike sendRequest there is no null guard, so this requires onAttach to have run.
     */
    public LiveStorageServer getServer() {
        return app.getLiveStorageServer();
    }
    
    /**
     * Returning false tells the caller the fragment did not consume the back press; subclasses
     * return true when they do.
     */
    public boolean onBackPressed() {
        return false;
    }
    
    public void onLoginSuccess(){
    	
    }
    public void onLoginFailed(){}
    
    public void onServerConnectedFailed(){}
    
    /**
     * The only hook with default behaviour: a short network-interrupted toast when a host is
     * attached.
     */
    public void onServerDisconnected() {
        if (mActivity != null) {
            Toast.makeText(mActivity, R.string.common_error_network_interrupt,
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    public void onClientBackupInfoChange(ClientBackupInfoChangeNotify notify) {
    	
    }
    
 	public void onDeleteClientInfo(DeleteClientnfoNotify request) {
 		
 	}
}
