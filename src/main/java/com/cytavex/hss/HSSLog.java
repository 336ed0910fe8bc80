/*
 * Forwards debug, warning and error messages to android.util.Log, reading HSSAgent.loggingEnabled
 * on every call.
 */
package com.cytavex.hss;

import android.util.Log;

/**
 * Logging of the SDK, written when HSSAgent.loggingEnabled is set.
 */
public final class HSSLog {

	/**
	 * Private, since the class has only static methods.
	 */
	private HSSLog() {
	}

	public static void d(String tag, String message) {
		if (HSSAgent.loggingEnabled) {
			Log.d(tag, message);
		}
	}

	public static void w(String tag, String message) {
		if (HSSAgent.loggingEnabled) {
			Log.w(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (HSSAgent.loggingEnabled) {
			Log.e(tag, message);
		}
	}
}
