package com.cydetia.view.other.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the device and the installed app that the screens use.
 */
public class PhoneUtil {

	/** dp converted to pixels at the screen's density, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The installed app's version name, or "" when it has none. */
	public static String getCurrentVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
