// Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient.
package org.xwalk.core;

/**
 * Page-level callbacks of an XWalkView (title, page load start and stop). The defaults do nothing.
 */
public class XWalkUIClient {

	/** How a page load ended. */
	public enum LoadStatus {
		/**
		 * Crosswalk also has CANCELLED.
		 */
		FINISHED, FAILED
	}

	public XWalkUIClient(XWalkView view) {
	}

	public void onReceivedTitle(XWalkView view, String title) {
	}

	public void onPageLoadStarted(XWalkView view, String url) {
	}

	public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
	}
}
