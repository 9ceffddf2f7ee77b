package com.lenovo.livestorage.porxy.upnp;

import android.content.Context;
import android.content.Intent;

import com.lenovo.livestorage.Log.LogUtil;

public class DMSDeviceChangeBrocastReceiver extends AbstractDeviceChangeBrocastReceiver{
		private static final String TAG = DMSDeviceChangeBrocastReceiver.class
				.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Add, remove and clear notify alike, so the listener cannot tell which fired;
			// literal-first comparison tolerates a null action.
			if ("com.sampledev.allshare.add_dms_device".equalsIgnoreCase(action)
					||  "com.sampledev.allshare.remove_dms_device".equalsIgnoreCase(action)
					||  "com.sampledev.allshare.clear_dms_device".equalsIgnoreCase(action)){
				// A missing extra reads as false.
				boolean isSelDeviceChange = intent.getBooleanExtra("com.sampledev.allshare.remove_dms_extra_flag", false);

				if (mListener != null){
					LogUtil.d(TAG, " DMSDeviceChangeBrocastReceiver action : " + action + " isSelDeviceChange : " + isSelDeviceChange);
					mListener.onDeviceChange(isSelDeviceChange);
				}
			}
			
		}

}
