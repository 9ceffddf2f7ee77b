/*
 * A list row bound to one UPnP device. setDevice stores the device and listener and fills in the
 * name and password-needed texts, so the row's child views must already be inflated. A tap passes
 * the row itself, and the listener reads the device back through getDevice.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.livestorage.R;

import org.cybergarage.upnp.Device;

/**
 * One found server on the login screen; a tap reports the row to its listener.
 */
public class DeviceListItem extends LinearLayout implements View.OnClickListener {
	private Device mDevice;
	private OnClickDevicesItemListener mListener;

	public DeviceListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself so the whole row is clickable.
		setOnClickListener(this);
	}

	public void setDevice(Device device, OnClickDevicesItemListener listener) {
		mDevice = device;
		mListener = listener;
		((TextView) findViewById(R.id.device_name)).setText(device.getName());
		((TextView) findViewById(R.id.need_pwd)).setText(device.getNeedPwd()
				? R.string.selectpage_password_need : R.string.selectpage_password_notneed);
	}

	public Device getDevice() {
		return mDevice;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onClickItem(this);
		}
	}

	public interface OnClickDevicesItemListener {
		void onClickItem(DeviceListItem item);
	}
}
