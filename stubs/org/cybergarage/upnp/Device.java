// Stand-in for the UPnP library (org.cybergarage), written from this project's calls.
package org.cybergarage.upnp;

import java.util.Map;

/** A device as its description (PROTOCOL.md) tells it. */
public class Device {
	private final String mLocation;
	private final Map<String, String> mInfo;

	Device(String location, Map<String, String> info) {
		mLocation = location;
		mInfo = info;
	}

	private String get(String tag) {
		String value = mInfo.get(tag);
		return value == null ? "" : value;
	}

	/** The description's URL. */
	public String getLocation() {
		return mLocation;
	}

	public String getName() {
		return get("friendlyName");
	}

	public String getLenovoServerUUID() {
		return get("serverUUID");
	}

	public String getLenovoSocketIp() {
		return get("socketIp");
	}

	public int getLenovoSocketPort() {
		try {
			return Integer.parseInt(get("socketPort"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getNeedPwd() {
		return "1".equals(get("needPwd"));
	}

	public String getBackupPath() {
		return get("backupPath");
	}

	/** True for a storage server (its description has a serverUUID). */
	public boolean isOurServer() {
		return !get("serverUUID").isEmpty();
	}
}
