/*
 * Base for factories that hold a context and a device-change broadcast receiver behind a shared
 * log; subclasses decide how registerListener hooks in an IDeviceChangeListener and how
 * unRegisterListener detaches it.
 */
package com.lenovo.livestorage.porxy.upnp;

import android.content.Context;

import com.lenovo.livestorage.porxy.IDeviceChangeListener;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public abstract class AbstractDeviceBrocastFactory {
	protected final static CommonLog log = LogFactory.createLog();
	protected AbstractDeviceChangeBrocastReceiver mReceiver;
	protected Context mContext;
	
	public AbstractDeviceBrocastFactory(Context context){
		mContext = context;
	}
	 public abstract void registerListener(IDeviceChangeListener listener);
	 public abstract void unRegisterListener();
}
