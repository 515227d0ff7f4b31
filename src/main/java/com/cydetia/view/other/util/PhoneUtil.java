package com.cydetia.view.other.util;

import android.content.Context;

/**
 * Facts about the device and the installed app that the screens use; dip2px comes from the
 * framework's PhoneUtil.
 */
public class PhoneUtil extends com.cydetia.mobile.android.tools.PhoneUtil {

	/** The installed app's version name, or "" when it has none. */
	public static String getCurrentVersion(Context context) {
		// A new name for the inherited getAppVersion. What it returns on failure is decided there.
		return getAppVersion(context);
	}
}
