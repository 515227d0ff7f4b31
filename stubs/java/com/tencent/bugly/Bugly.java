// Stand-in for Tencent Bugly's com.tencent.bugly.Bugly: keeps what it is given, sends nothing.
package com.tencent.bugly;

import android.content.Context;

/**
 * Crash reporting and upgrade service set-up.
 */
public class Bugly {

	private static String appId;
	private static boolean debug;
	private static String appChannel;

	public static void init(Context context, String id, boolean isDebug) {
		appId = id;
		debug = isDebug;
	}

	public static void setAppChannel(Context context, String channel) {
		appChannel = channel;
	}
}
