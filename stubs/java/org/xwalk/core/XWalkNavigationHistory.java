// Stand-in for Crosswalk's org.xwalk.core.XWalkNavigationHistory: hands on to the history of XWalkView's WebView.
package org.xwalk.core;

import android.webkit.WebView;

/**
 * Back/forward history of one XWalkView.
 */
public class XWalkNavigationHistory {

	/** Which way navigate() moves. */
	public enum Direction {
		/**
		 * Crosswalk also has FORWARD.
		 */
		BACKWARD
	}

	private final WebView webView;

	XWalkNavigationHistory(WebView webView) {
		this.webView = webView;
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	/** Moves the given number of entries in the given direction. */
	public void navigate(Direction direction, int steps) {
		webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
	}

	public void clear() {
		webView.clearHistory();
	}
}
