// Stand-in for Crosswalk's org.xwalk.core.XWalkCookieManager: hands on to android.webkit.CookieManager.
package org.xwalk.core;

import android.webkit.CookieManager;

/**
 * Cookie store of the web views; XWalkView is backed by the system WebView, so its cookies are
 * those of android.webkit.CookieManager.
 */
public class XWalkCookieManager {

	@SuppressWarnings("deprecation")
	public void removeAllCookie() {
		CookieManager.getInstance().removeAllCookie();
	}

	@SuppressWarnings("deprecation")
	public void removeSessionCookie() {
		CookieManager.getInstance().removeSessionCookie();
	}

	@SuppressWarnings("deprecation")
	public void removeExpiredCookie() {
		CookieManager.getInstance().removeExpiredCookie();
	}
}
