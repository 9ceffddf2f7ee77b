// Stand-in for the UPnP library (org.cybergarage), written from this project's calls.
package org.cybergarage.util;

import android.util.Log;

public class CommonLog {
	private final String mTag;

	CommonLog(String tag) {
		mTag = tag;
	}

	public void e(String msg) {
		Log.e(mTag, String.valueOf(msg));
	}
}
