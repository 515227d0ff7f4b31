package com.cydetia.view.other.component.webview.model;

import android.content.Context;

import com.cydetia.mobile.android.tools.PhoneUtil;
import com.cydetia.view.htcd.R;

/**
 * The app's mark that web views append to their user agent, so that pages know they run in the
 * app: app version, app code and company key.
 */
public class WebViewUserAgent {

	private final String version;
	private final String appCode;
	private final String companyKey;

	public WebViewUserAgent(Context context) {
		version = PhoneUtil.getAppVersion(context);
		appCode = context.getString(R.string.app_code);
		companyKey = context.getString(R.string.company_key);
	}

	@Override
	public String toString() {
		// The leading space matters because the text is appended straight onto the engine's own
		// agent. For example, version 1.0 gives " CydetiaApp/1.0 (appCode a; company b)".
		return " CydetiaApp/" + version + " (appCode " + appCode + "; company " + companyKey + ")";
	}
}
