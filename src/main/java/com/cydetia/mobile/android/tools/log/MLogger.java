package com.cydetia.mobile.android.tools.log;

import android.content.Context;
import android.util.Log;

/**
 * Usage events (a user's action, a page shown or left), written to the log; nothing is sent.
 */
public class MLogger {

	private static final String TAG = "MLogger";

	public static void onEvent(Context context, String event, String label) {
		// Writes one info line, such as "event share home"; a null event or label prints as
		// "null".
		Log.i(TAG, "event " + event + " " + label);
	}

	public static void onPageBegin(Context context, String page) {
		Log.i(TAG, "page begin " + page);
	}

	public static void onPageEnd(Context context, String page) {
		Log.i(TAG, "page end " + page);
	}
}
