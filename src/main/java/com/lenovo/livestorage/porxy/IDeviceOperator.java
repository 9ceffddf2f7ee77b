/*
 * Contract for adding, removing and clearing devices, plus a nested contract for listing DMS
 * devices and getting or setting the selected one.
 */
package com.lenovo.livestorage.porxy;

import java.util.List;

import org.cybergarage.upnp.Device;

public interface IDeviceOperator {

	public void addDevice(Device dev);
	public void removeDevice(Device dev);
	public void clearDevice();
	
	public interface IDMSDeviceOperator {

		public List<Device> getDMSDeviceList();
		public Device getDMSSelectedDevice();
		public void setDMSSelectedDevice(Device device);
	}
	
}
