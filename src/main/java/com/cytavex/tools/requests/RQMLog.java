package com.cytavex.tools.requests;

import android.util.Log;

/**
 * Logging of the request library. Only messages whose android.util.Log level is at least the set
 * level are written, so a level above Log.ASSERT (7), such as 100, mutes them all.
 */
public final class RQMLog {

	private static volatile int logLevel = Log.DEBUG;

	private RQMLog() {
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void d(String tag, String message) {
		if (Log.DEBUG >= logLevel) {
			Log.d(tag, message);
		}
	}
}
