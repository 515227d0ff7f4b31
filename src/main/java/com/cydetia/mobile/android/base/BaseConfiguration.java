package com.cydetia.mobile.android.base;

import android.content.Context;

import com.cydetia.view.htcd.R;

/**
 * Where the server is: the base URL of every HTTP call, read from the string resource server_url.
 */
public class BaseConfiguration {

	/** The server's base URL without a trailing "/", for example "http://localhost:18765". */
	public static String getWebHost(Context context) {
		String host = context.getResources().getString(R.string.server_url).trim();
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		return host;
	}

	/** The web host followed by the path held in the string resource pathRes. */
	public static String getUrl(Context context, int pathRes) {
		// Plain concatenation, so the path resource must begin with "/".
		return getWebHost(context) + context.getResources().getString(pathRes);
	}
}
