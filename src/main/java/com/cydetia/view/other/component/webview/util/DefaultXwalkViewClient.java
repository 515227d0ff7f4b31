package com.cydetia.view.other.component.webview.util;

import android.content.Context;
import android.view.View;

import com.cydetia.view.htcd.R;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Load handling of a web view that shows one page: a failed load shows the error view (a tap on
 * its retry button, or on the view itself, loads the page again and tells the retry listener),
 * and with openNewTab a link that leaves the page, once it has loaded, goes to the listener's
 * onOpenUrlWithNewTab instead of replacing it.
 */
public class DefaultXwalkViewClient extends XWalkResourceClient {

	/** The host's side of the page. */
	public interface IWebClientListener {
		void windowGoBack();

		void onOpenUrlWithNewTab(String url);

		boolean isLoadFinished();
	}

	public interface IRetryClickListener {
		void onRetryClicked();
	}

	protected XWalkView webView;
	protected String url;
	protected Context mContext;
	private final boolean openNewTab;
	private final IWebClientListener listener;
	private final View errorView;
	private IRetryClickListener retryClickListener;
	private boolean loadFailed = false;

	public DefaultXwalkViewClient(XWalkView webView, String url, boolean openNewTab, IWebClientListener listener,
			View errorView, Context context) {
		super(webView);
		this.webView = webView;
		this.url = url;
		this.openNewTab = openNewTab;
		this.listener = listener;
		this.errorView = errorView;
		this.mContext = context;
		if (errorView != null) {
			// The retry button when the layout has one, otherwise the whole error view, reloads
			// the page on a tap.
			View retry = errorView.findViewById(R.id.button_try_again);
			(retry != null ? retry : errorView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					retry();
				}
			});
		}
	}

	public void setRetryClickListener(IRetryClickListener retryClickListener) {
		this.retryClickListener = retryClickListener;
	}

	@Override
	public void onLoadStarted(XWalkView view, String loadUrl) {
		// Until the listener reports the load finished, every load goes through, so the page
		// itself and whatever it loads first show here.
		if (openNewTab && listener != null && listener.isLoadFinished() && leavesPage(loadUrl)) {
			// Stops the new page and steps back, so this view keeps showing this page. With no
			// history there is nothing to step back to.
			view.stopLoading();
			if (view.getNavigationHistory().canGoBack()) {
				view.getNavigationHistory().navigate(org.xwalk.core.XWalkNavigationHistory.Direction.BACKWARD, 1);
			}
			listener.onOpenUrlWithNewTab(loadUrl);
			return;
		}
		// Each load starts unfailed, so onLoadFinished can tell whether this one reported an
		// error.
		loadFailed = false;
		super.onLoadStarted(view, loadUrl);
	}

	@Override
	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
		loadFailed = true;
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
		super.onReceivedLoadError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onLoadFinished(XWalkView view, String loadUrl) {
		// The error view stays up when this load reported an error.
		if (!loadFailed && errorView != null) {
			errorView.setVisibility(View.GONE);
		}
		super.onLoadFinished(view, loadUrl);
	}

	private void retry() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
		// Reloads the page the view is on, unless it has none or it is an about: page. In those
		// cases it loads the url given at construction.
		String current = webView.getUrl();
		webView.load(current != null && !current.startsWith("about:") ? current : url, null);
		if (retryClickListener != null) {
			retryClickListener.onRetryClicked();
		}
	}

	/** A load of another http(s) page than the one this client shows. */
	private boolean leavesPage(String loadUrl) {
		return loadUrl != null && (loadUrl.startsWith("http:") || loadUrl.startsWith("https:"))
				&& (url == null || !loadUrl.startsWith(url));
	}
}
