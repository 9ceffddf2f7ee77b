/*
 * Builds URLs for the HTTP service of the selected server device and reads the current server's
 * UUID. getBaseUrl takes the host from the device's socket IP and the port from its location URL.
 * getUrl appends a service path and an optional encoded path query. Every URL getter gives ""
 * rather than null when there is no server info or device.
 */
package com.lenovo.livestorage.util;

import android.net.Uri;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.porxy.AllShareProxy;
import com.lenovo.livestorage.server.bean.ServerInfo;

import org.cybergarage.upnp.Device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URLs of the logged-in server's HTTP service, and the current server's UUID. */
public class NetUtils {

	public static String getServiceUUID() {
		LiveStorageApplication app = LiveStorageApplication.getInstance();
		ServerInfo info = app == null ? null : app.getServerInfo();
		return info == null || info.serverUUID == null ? "" : info.serverUUID;
	}

	/** "http://host:port" of the logged-in device, or null. */
	private static String getBaseUrl() {
		LiveStorageApplication app = LiveStorageApplication.getInstance();
		if (app == null || app.getServerInfo() == null)
			return null;
		Device device = AllShareProxy.getInstance(app).getDMSSelectedDevice();
		if (device == null || device.getLocation() == null)
			return null;
		// Only the port comes from the location URL; Uri.getPort gives -1 when the location names
		// no port.
		return "http://" + device.getLenovoSocketIp() + ":" + Uri.parse(device.getLocation()).getPort();
	}

	/** Query value of a server path. Keeps "/" and escapes that a caller already made ("%"). */
	private static String encode(String path) {
		try {
			// Example: "/a b/c%20d" encodes to "%2Fa+b%2Fc%2520d" and then becomes "/a+b/c%20d".
			return URLEncoder.encode(path, "UTF-8").replace("%2F", "/").replace("%25", "%");
		} catch (UnsupportedEncodingException e) {
			return path;
		}
	}

	private static String getUrl(String service, String path) {
		String base = getBaseUrl();
		// A null path adds no query, as the upload URL needs.
		return base == null ? "" : base + service + (path == null ? "" : "?path=" + encode(path));
	}

	public static String getDownloadUrl(String serverPath) {
		return getUrl("/download", serverPath);
	}

	public static String getRecentFileInfoFileUrl(String serverPath) {
		return getDownloadUrl(serverPath);
	}

	/** "" when the file has no thumbnail. */
	public static String getRecentFileInfothumbnailUrl(String thumbnailPath) {
		return thumbnailPath == null || thumbnailPath.length() == 0 ? "" : getUrl("/thumbnail", thumbnailPath);
	}

	public static String getUploadUrl() {
		return getUrl("/upload", null);
	}
}
