// Stand-in for Crosswalk's org.xwalk.core.XWalkSettings: hands on to the WebSettings of XWalkView's WebView.
package org.xwalk.core;

import android.webkit.WebSettings;

/**
 * Settings of one XWalkView.
 */
public class XWalkSettings {

	private final WebSettings settings;

	XWalkSettings(WebSettings settings) {
		this.settings = settings;
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public String getUserAgentString() {
		return settings.getUserAgentString();
	}

	public void setUserAgentString(String ua) {
		settings.setUserAgentString(ua);
	}
}
