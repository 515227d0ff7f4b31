package com.cydetia.view.other.component.webview.manager.def;

import android.app.Activity;

import org.xwalk.core.JavascriptInterface;

/**
 * The "injs" bridge: after a page loads, the host runs script that hands back the page's meta
 * description and its cydetiaAppParamJson text. The defaults ignore them; hosts override what
 * they keep.
 */
public class DefaultInJavaScript {

	/**
	 * The screen that hosts the web view. Subclasses use it to act on what the page hands back.
	 */
	protected Activity mActivity;

	public DefaultInJavaScript(Activity activity) {
		this.mActivity = activity;
	}

	/** The page's description meta, or "" when it has none. */
	@JavascriptInterface
	public void getWebDesc(String summary) {
	}

	/** The page's cydetiaAppParamJson JSON text, or "" when it has none. */
	@JavascriptInterface
	public void getWebParam(String words) {
	}
}
