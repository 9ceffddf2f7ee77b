/*
 * Callback fired when the device list changes, carrying a flag about the selected device.
 */
package com.lenovo.livestorage.porxy;

public interface IDeviceChangeListener {

	public void onDeviceChange(boolean isSelDeviceChange);
}
