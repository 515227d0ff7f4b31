package com.cydetia.mobile.android.framework.provider.httpClient;

import com.cydetia.mobile.android.base.BaseConfiguration;
import com.cydetia.mobile.android.base.cache.BaseApplication;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the app's HTTP connections and keeps the session: cookies that the server sets are sent
 * back on later requests until {@link #removeSession()}.
 */
public class HttpClientFactory {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * One cookie jar for the whole process, accepting every cookie the server sets. The null store
	 * makes CookieManager use an in-memory store, so the session ends with the process.
	 */
	private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/** A connection to url with the timeouts set and the session's cookies added. */
	public static HttpURLConnection openConnection(String url) throws IOException {
		if (url.startsWith("/")) {
			// A bare path (as some path resources are passed straight in) is on the app's server.
			url = BaseConfiguration.getWebHost(BaseApplication.getInstance()) + url;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		try {
			// The empty map stands for the request headers. The answer maps "Cookie" to the
			// cookies that match this URL. URI.create throws IllegalArgumentException for text
			// that is no valid URI.
			Map<String, List<String>> cookies = COOKIES.get(URI.create(url), new HashMap<String, List<String>>());
			for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (String cookie : entry.getValue()) {
						// Cookies are joined with "; " into one header, because setRequestProperty
						// replaces an earlier value of the same key.
						if (sb.length() > 0) {
							sb.append("; ");
						}
						sb.append(cookie);
					}
					conn.setRequestProperty(entry.getKey(), sb.toString());
				}
			}
		} catch (IllegalArgumentException e) {
			// a URL that is no URI carries no cookies
		}
		return conn;
	}

	/** Stores the cookies that the answer on conn sets. */
	public static void keepCookies(HttpURLConnection conn) {
		try {
			// getHeaderFields reads the answer's headers, so call this once the request was made.
			// The Set-Cookie headers among them are taken in.
			COOKIES.put(conn.getURL().toURI(), conn.getHeaderFields());
		} catch (Exception e) {
			// an answer without usable cookies leaves the session as it was
		}
	}

	/** Drops the session: every kept cookie is removed. */
	public static void removeSession() {
		COOKIES.getCookieStore().removeAll();
	}
}
