// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport: keeps what it is given, sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Crash reporting.
 */
public class CrashReport {

	private static Context context;

	public static void initCrashReport(Context ctx) {
		context = ctx;
	}
}
