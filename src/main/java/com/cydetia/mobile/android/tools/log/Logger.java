/*
 * Writes debug and error lines to the Android log under the caller's tag, and String.valueOf turns
 * a null message into the text "null".
 */
package com.cydetia.mobile.android.tools.log;

import android.util.Log;

/**
 * Debug and error log lines.
 */
public class Logger {

	public static void D(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
