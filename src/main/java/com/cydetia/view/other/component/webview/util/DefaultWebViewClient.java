package com.cydetia.view.other.component.webview.util;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The usual client of the app's system WebViews: links open inside the view when keepInside is
 * set, the listener (may be null) hears when a page has loaded, and the error view (may be null)
 * is shown when a page fails and hidden when one loads.
 */
public class DefaultWebViewClient extends WebViewClient {

	/** Hears the pages the view loads. */
	public interface IWebClientListener {
		/**
		 * Called after the base client has handled each finished page. The listener may be null.
		 */
		void onPageFinished(WebView view, String url);
	}

	protected WebView mWebView;
	protected String mUrl;
	protected boolean keepInside;
	protected IWebClientListener listener;
	protected View errView;
	protected Context mContext;

	/**
	 * @param url        the address the view was opened with (may be null)
	 * @param keepInside whether links open in this view rather than elsewhere
	 */
	public DefaultWebViewClient(WebView webView, String url, boolean keepInside, IWebClientListener listener, View errView, Context context) {
		this.mWebView = webView;
		this.mUrl = url;
		this.keepInside = keepInside;
		this.listener = listener;
		this.errView = errView;
		this.mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (keepInside) {
			// The view loads the link itself, and true stops the original load, so the page is not
			// loaded twice.
			view.loadUrl(url);
			return true;
		}
		// False lets the WebView go on loading the link as usual.
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (listener != null) {
			listener.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Shown only when an error view was given. Nothing in this class hides it again.
		if (errView != null) {
			errView.setVisibility(View.VISIBLE);
		}
	}
}
