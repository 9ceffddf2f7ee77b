/*
 * Broadcast receiver that turns device add, remove and clear intents into a single onDeviceChange
 * call on the listener held by its base class.
 */
package com.lenovo.livestorage.porxy.upnp;

import android.content.Context;
import android.content.Intent;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.porxy.AllShareProxy;

public class DMSDeviceChangeBrocastReceiver extends AbstractDeviceChangeBrocastReceiver{
		private static final String TAG = DMSDeviceChangeBrocastReceiver.class
				.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Add, remove and clear notify alike, so the listener cannot tell which fired;
			// constant-first comparison tolerates a null action.
			if (AllShareProxy.ACTION_ADD_DEVICE.equalsIgnoreCase(action)
					||  AllShareProxy.ACTION_REMOVE_DEVICE.equalsIgnoreCase(action)
					||  AllShareProxy.ACTION_CLEAR_DEVICE.equalsIgnoreCase(action)){
				// A missing extra defaults to false, so intents without the remove flag report no
				// selected-device change.
				boolean isSelDeviceChange = intent.getBooleanExtra(AllShareProxy.EXTRA_REMOVE_FLAG, false);

				// With no listener set, matching broadcasts are dropped without being logged.
				if (mListener != null){
					LogUtil.d(TAG, " DMSDeviceChangeBrocastReceiver action : " + action + " isSelDeviceChange : " + isSelDeviceChange);
					mListener.onDeviceChange(isSelDeviceChange);
				}
			}
			
		}

}
