package com.cydetia.view.other.component.webview.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The usual chrome client of the app's system WebViews. A file input of the page comes to
 * {@link #chooseFile}, which the screen overrides to pick a file and hand its Uri back (null when
 * nothing was chosen); here nothing is chosen.
 */
public class DefaultWebChromeClient extends WebChromeClient {

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		chooseFile(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// A chosen Uri is wrapped in the array the platform expects. Null passes through,
				// which tells the page the choice was cancelled.
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		}, fileChooserParams.createIntent());
		// Returning true claims the request, so filePathCallback must be answered once, or the
		// page's file input stops responding.
		return true;
	}

	/** Picks a file with the given chooser intent and hands its Uri (or null) to uploadMsg. */
	public void chooseFile(ValueCallback<Uri> uploadMsg, Intent i) {
		// This answers null at once so the page's request never stays open.
		uploadMsg.onReceiveValue(null);
	}
}
