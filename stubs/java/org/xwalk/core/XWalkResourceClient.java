// Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient.
package org.xwalk.core;

/**
 * Load callbacks of an XWalkView: start and finish of each page load, and a failed page load.
 * The defaults do nothing.
 */
public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public void onLoadStarted(XWalkView view, String url) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}
}
