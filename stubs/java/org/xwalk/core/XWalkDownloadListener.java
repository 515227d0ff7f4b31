// Stand-in for Crosswalk's org.xwalk.core.XWalkDownloadListener.
package org.xwalk.core;

import android.content.Context;

/**
 * Told by XWalkView when a page asks to download a file instead of showing it.
 */
public abstract class XWalkDownloadListener {

	public XWalkDownloadListener(Context context) {
	}

	public abstract void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
