/*
 * Writes debug messages only when the level allows them.
 */
package com.telnetec.ads;

import android.util.Log;

public class Logger {

	private static int logLevel = Log.ERROR;

	public static int debug(String tag, String msg) {
		// Log.d runs only when logLevel is at or below Log.DEBUG; otherwise -1 is returned.
		if (logLevel > Log.DEBUG) {
			return -1;
		} else {
			return Log.d(tag, msg);
		}
	}
}
