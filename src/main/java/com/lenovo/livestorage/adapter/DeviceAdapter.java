/*
 * Shows each UPnP device of the list in a DeviceListItem row and passes the click listener down to
 * that item, which handles taps itself.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.view.DeviceListItem;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DeviceAdapter extends BaseAdapter {
	private Context mContext;
	private List<Device> mDevices;
	private DeviceListItem.OnClickDevicesItemListener mListener;

	public DeviceAdapter(Context context, List<Device> devices, DeviceListItem.OnClickDevicesItemListener listener) {
		mContext = context;
		mDevices = devices;
		mListener = listener;
	}

	public void refreshData(List<Device> devices) {
		// The list is copied, so later changes to the caller's list show up only at the next
		// refresh.
		mDevices = new ArrayList<Device>(devices);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Device getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast expects the root of device_list_item to be a DeviceListItem; a recycled view is
		// reused as is.
		DeviceListItem item = (DeviceListItem) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.device_list_item, parent, false));
		item.setDevice(getItem(position), mListener);
		return item;
	}
}
