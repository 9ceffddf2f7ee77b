// Stand-in for the UPnP library (org.cybergarage), written from this project's calls.
package org.cybergarage.util;

public class LogFactory {
	public static CommonLog createLog() {
		return new CommonLog("CommonLog");
	}
}
