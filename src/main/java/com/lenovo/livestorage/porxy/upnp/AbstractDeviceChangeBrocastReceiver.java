package com.lenovo.livestorage.porxy.upnp;

import android.content.BroadcastReceiver;

import com.lenovo.livestorage.porxy.IDeviceChangeListener;

/**
 * Receiver of device list changes; the factory sets the listener it reports to.
 */
public abstract class AbstractDeviceChangeBrocastReceiver extends BroadcastReceiver {
	protected IDeviceChangeListener mListener;

	public void setListener(IDeviceChangeListener listener) {
		mListener = listener;
	}
}
