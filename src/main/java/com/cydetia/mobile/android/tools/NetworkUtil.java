package com.cydetia.mobile.android.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network connection.
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; both checks then give false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when a network is connected. */
	public static boolean checkNetActive(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** True when the connected network is Wi-Fi. */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only TYPE_WIFI counts; a mobile or other connected network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
