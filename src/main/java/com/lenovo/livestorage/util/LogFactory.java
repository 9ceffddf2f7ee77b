/*
 * Hands out a CommonLog by delegating to the same-named factory in org.cybergarage.util.
 */
package com.lenovo.livestorage.util;

import org.cybergarage.util.CommonLog;

public class LogFactory {
	public static CommonLog createLog() {
		return org.cybergarage.util.LogFactory.createLog();
	}
}
