// Stand-in for the UPnP library (org.cybergarage), written from this project's calls.
package org.cybergarage.upnp;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds devices by SSDP at the address in system property livestorage.ssdp (host:port). */
public class ControlPoint {
	private static final String TAG = "ControlPoint";
	private static final String ST = "urn:schemas-upnp-org:device:MediaServer:1";
	private static final int WINDOW_MILLIS = 1500, HTTP_TIMEOUT = 5000;
	private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
	private volatile DatagramSocket mSocket;

	/** Sends one M-SEARCH and returns a Device for each LOCATION answered in the window (blocks). */
	public List<Device> search() {
		// CyberLink's search() returns void and reports devices through listeners and
		// getDeviceList; this stub blocks for about 1.5 s and returns them, and the
		// livestorage.ssdp property can move it off the standard multicast address.
		String addr = System.getProperty("livestorage.ssdp", "239.255.255.250:1900");
		int colon = addr.lastIndexOf(':');
		Set<String> locations = new LinkedHashSet<>();
		try (DatagramSocket socket = new DatagramSocket()) {
			mSocket = socket;
			byte[] req = ("M-SEARCH * HTTP/1.1\r\nHOST: " + addr + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + ST
					+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(req, req.length, InetAddress.getByName(addr.substring(0, colon)),
					Integer.parseInt(addr.substring(colon + 1))));
			byte[] buf = new byte[2048];
			long end = System.currentTimeMillis() + WINDOW_MILLIS;
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				Matcher matcher = LOCATION.matcher(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8));
				if (matcher.find())
					locations.add(matcher.group(1));
			}
		} catch (Exception e) {
			Log.w(TAG, "search: " + e);
		}
		mSocket = null;
		List<Device> devices = new ArrayList<>();
		for (String location : locations) {
			try {
				devices.add(new Device(location, describe(location)));
			} catch (Exception e) {
				Log.w(TAG, location + ": " + e);
			}
		}
		return devices;
	}

	/** Ends a running search early. */
	public void stop() {
		// Unlike CyberLink's stop, this only closes a running search's socket; search then returns
		// what it found so far.
		DatagramSocket socket = mSocket;
		if (socket != null)
			socket.close();
	}

	/** The text of each element of the device description, by tag name. */
	private static Map<String, String> describe(String location) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
		connection.setConnectTimeout(HTTP_TIMEOUT);
		connection.setReadTimeout(HTTP_TIMEOUT);
		Map<String, String> info = new HashMap<>();
		try (InputStream in = connection.getInputStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG)
					tag = parser.getName();
				else if (event == XmlPullParser.TEXT && tag != null)
					info.put(tag, parser.getText().trim());
				else
					tag = null;
			}
		} finally {
			connection.disconnect();
		}
		return info;
	}
}
