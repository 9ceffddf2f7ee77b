package com.lenovo.livestorage.porxy.upnp;

import android.content.Context;
import android.content.IntentFilter;

import com.lenovo.livestorage.porxy.AllShareProxy;
import com.lenovo.livestorage.porxy.IDeviceChangeListener;

/**
 * Registers a DMSDeviceChangeBrocastReceiver for AllShareProxy's device broadcasts. Registering
 * again only changes the listener; unregistering when not registered does nothing.
 */
public class DMSDeviceBrocastFactory extends AbstractDeviceBrocastFactory {

	public DMSDeviceBrocastFactory(Context context) {
		super(context);
	}

	@Override
	public void registerListener(IDeviceChangeListener listener) {
		if (mReceiver == null) {
			mReceiver = new DMSDeviceChangeBrocastReceiver();
			IntentFilter filter = new IntentFilter(AllShareProxy.ACTION_ADD_DEVICE);
			filter.addAction(AllShareProxy.ACTION_REMOVE_DEVICE);
			filter.addAction(AllShareProxy.ACTION_CLEAR_DEVICE);
			mContext.registerReceiver(mReceiver, filter);
		}
		mReceiver.setListener(listener);
	}

	@Override
	public void unRegisterListener() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver.setListener(null); // a broadcast already on its way then changes nothing
			mReceiver = null;
		}
	}
}
