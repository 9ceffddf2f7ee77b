package com.lenovo.livestorage.porxy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lenovo.livestorage.Log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

/**
 * Searches storage servers with a ControlPoint on a background thread until exitSearch, keeps the
 * found devices and the selected one, and broadcasts every change of the list (received by
 * DMSDeviceChangeBrocastReceiver).
 */
public class AllShareProxy implements IDeviceOperator, IDeviceOperator.IDMSDeviceOperator {
	public static final String ACTION_ADD_DEVICE = "com.sampledev.allshare.add_dms_device";
	public static final String ACTION_REMOVE_DEVICE = "com.sampledev.allshare.remove_dms_device";
	public static final String ACTION_CLEAR_DEVICE = "com.sampledev.allshare.clear_dms_device";
	/** True when the change removed the selected device. */
	public static final String EXTRA_REMOVE_FLAG = "com.sampledev.allshare.remove_dms_extra_flag";
	private static final long SEARCH_INTERVAL = 5000;
	private static AllShareProxy instance;
	private final Context mContext;
	private final List<Device> mDevices = new ArrayList<Device>();
	private Device mSelectedDevice;
	private volatile ControlPoint mControlPoint;

	private AllShareProxy(Context context) {
		mContext = context;
	}

	/** One instance per application. */
	public static synchronized AllShareProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.mContext != app)
			instance = new AllShareProxy(app);
		return instance;
	}

	/** Starts searching unless a search runs; found devices are added on the main looper. */
	public synchronized void startSearch() {
		if (mControlPoint != null)
			return;
		final ControlPoint cp = new ControlPoint();
		mControlPoint = cp;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (cp == mControlPoint) {
					final List<Device> found = cp.search();
					new Handler(mContext.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (cp == mControlPoint)
								for (Device d : found)
									addDevice(d);
						}
					});
					try {
						Thread.sleep(SEARCH_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "AllShareProxy search").start();
	}

	/** Stops the search and clears the device list. */
	public synchronized void exitSearch() {
		ControlPoint cp = mControlPoint;
		mControlPoint = null;
		if (cp != null)
			cp.stop();
		clearDevice();
	}

	@Override
	public synchronized void addDevice(Device dev) {
		for (Device d : mDevices)
			if (d.getLocation().equals(dev.getLocation()))
				return;
		LogUtil.d("AllShareProxy", "found " + dev.getName() + " at " + dev.getLocation());
		mDevices.add(dev);
		send(ACTION_ADD_DEVICE, false);
	}

	@Override
	public synchronized void removeDevice(Device dev) {
		if (mDevices.remove(dev))
			send(ACTION_REMOVE_DEVICE, dev == mSelectedDevice);
	}

	@Override
	public synchronized void clearDevice() {
		if (!mDevices.isEmpty()) {
			boolean selected = mDevices.contains(mSelectedDevice);
			mDevices.clear();
			send(ACTION_CLEAR_DEVICE, selected);
		}
	}

	/** A new list each time; callers may change it. */
	@Override
	public synchronized List<Device> getDMSDeviceList() {
		return new ArrayList<Device>(mDevices);
	}

	@Override
	public synchronized Device getDMSSelectedDevice() {
		return mSelectedDevice;
	}

	@Override
	public synchronized void setDMSSelectedDevice(Device device) {
		mSelectedDevice = device;
	}

	private void send(String action, boolean selectedDeviceChanged) {
		mContext.sendBroadcast(new Intent(action).putExtra(EXTRA_REMOVE_FLAG, selectedDeviceChanged));
	}
}
