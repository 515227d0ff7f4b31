// Stand-in for Crosswalk's org.xwalk.core.XWalkView: a FrameLayout around a system android.webkit.WebView.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A web view backed by the system WebView, which it holds as its only child (a FrameLayout, because
 * getSettings() returns XWalkSettings, which a WebView subclass could not declare). It maps the
 * WebView's page callbacks to the XWalkResourceClient and XWalkUIClient that are set, and makes the
 * methods marked with org.xwalk.core.JavascriptInterface callable from page script.
 */
public class XWalkView extends FrameLayout {

	private static final String TAG = "XWalkView";
	private static final String JAVASCRIPT_SCHEME = "javascript:";

	private final WebView webView;
	private final XWalkSettings settings;
	private final Map<String, JavascriptBridge> bridges = new LinkedHashMap<String, JavascriptBridge>();
	private XWalkUIClient uiClient;
	private XWalkResourceClient resourceClient;
	private boolean loadFailed;

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		WebSettings webSettings = webView.getSettings();
		// Crosswalk runs script and keeps DOM storage by default; the system WebView does not.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowUniversalAccessFromFileURLs(XWalkPreferences.getValue("allow-universal-access-from-file", false));
		webSettings.setJavaScriptCanOpenWindowsAutomatically(XWalkPreferences.getValue("javascript-can-open-window", false));
		webSettings.setSupportMultipleWindows(XWalkPreferences.getValue("support-multiple-windows", false));
		settings = new XWalkSettings(webSettings);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadFailed = false;
				if (resourceClient != null) {
					resourceClient.onLoadStarted(XWalkView.this, url);
				}
				if (uiClient != null) {
					uiClient.onPageLoadStarted(XWalkView.this, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only a failed page counts; a failed image or script of the page does not.
				if (request.isForMainFrame()) {
					loadFailed = true;
					if (resourceClient != null) {
						resourceClient.onReceivedLoadError(XWalkView.this, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The bridges go in first, so that scripts run from the callbacks below can use them.
				injectBridges();
				if (resourceClient != null) {
					resourceClient.onLoadFinished(XWalkView.this, url);
				}
				if (uiClient != null) {
					// This stub reports only FINISHED or FAILED, so a load ended by stopLoading
					// also ends up as FINISHED here, while Crosswalk reports CANCELLED for a
					// stopped load.
					uiClient.onPageLoadStopped(XWalkView.this, url, loadFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (uiClient != null) {
					uiClient.onReceivedTitle(XWalkView.this, title);
				}
			}
		});
	}

	/**
	 * Loads the url, or shows the given content with the url as its base when content is not null.
	 * A "javascript:" url runs its script in the current page.
	 */
	public void load(String url, String content) {
		if (content != null) {
			webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", url);
		}
		else if (url.startsWith(JAVASCRIPT_SCHEME)) {
			webView.evaluateJavascript(url.substring(JAVASCRIPT_SCHEME.length()), null);
		}
		else {
			webView.loadUrl(url);
		}
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public XWalkSettings getSettings() {
		return settings;
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return new XWalkNavigationHistory(webView);
	}

	public void setUIClient(XWalkUIClient client) {
		uiClient = client;
	}

	public void setResourceClient(XWalkResourceClient client) {
		resourceClient = client;
	}

	public void setDownloadListener(final XWalkDownloadListener listener) {
		webView.setDownloadListener(listener == null ? null : new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	/**
	 * Makes the object's methods that carry JavascriptInterface callable from the next page loaded
	 * as window[name]. The WebView only exposes methods marked with its own annotation, so it gets a
	 * JavascriptBridge under that name, and each finished page gets a script that puts an object
	 * with the object's method names in its place, each calling through the bridge.
	 */
	public void addJavascriptInterface(Object object, String name) {
		JavascriptBridge bridge = new JavascriptBridge(object);
		bridges.put(name, bridge);
		// Until a page has finished loading, window[name] in this stub offers only xwalkInvoke and
		// not the object's own methods, whereas Crosswalk exposes those methods to a page's
		// scripts while it loads.
		webView.addJavascriptInterface(bridge, name);
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	public void clearFormData() {
		webView.clearFormData();
	}

	public void onDestroy() {
		webView.destroy();
	}

	private void injectBridges() {
		for (Map.Entry<String, JavascriptBridge> entry : bridges.entrySet()) {
			// Runs once per page: the replacement object has no xwalkInvoke, so a second run leaves it.
			webView.evaluateJavascript("(function(n,m){var b=window[n];if(!b||typeof b.xwalkInvoke!=='function')return;"
					+ "var o={};m.forEach(function(k){o[k]=function(){"
					+ "return JSON.parse(b.xwalkInvoke(k,JSON.stringify(Array.prototype.slice.call(arguments))))[0];};});"
					+ "window[n]=o;})(" + JSONObject.quote(entry.getKey()) + "," + entry.getValue().methodNames() + ");", null);
		}
	}

	/**
	 * What the WebView sees of an object given to addJavascriptInterface: one method that calls the
	 * object's method of that name with the JSON array of arguments, and returns the result as a JSON
	 * array of one value. Public so that the WebView (and a test) can call it.
	 */
	public static final class JavascriptBridge {

		private final Object target;

		JavascriptBridge(Object target) {
			this.target = target;
		}

		@android.webkit.JavascriptInterface
		public String xwalkInvoke(String method, String argsJson) {
			try {
				JSONArray args = new JSONArray(argsJson != null ? argsJson : "[]");
				Method m = find(method, args.length());
				if (m == null) {
					return "[null]";
				}
				Class<?>[] types = m.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = argument(args, i, types[i]);
				}
				// The target is often an anonymous class, whose public methods need this to be called.
				m.setAccessible(true);
				return new JSONArray().put(m.invoke(target, values)).toString();
			} catch (Exception e) {
				Log.w(TAG, "javascript call " + method + " failed", e);
				return "[null]";
			}
		}

		/** Names of the methods that page script may call, as a JSON array. */
		String methodNames() {
			JSONArray names = new JSONArray();
			for (Method m : target.getClass().getMethods()) {
				if (exposed(m) && !contains(names, m.getName())) {
					names.put(m.getName());
				}
			}
			return names.toString();
		}

		/** The exposed method of that name, preferring the one that takes argc arguments. */
		private Method find(String name, int argc) {
			Method found = null;
			for (Method m : target.getClass().getMethods()) {
				if (m.getName().equals(name) && exposed(m) && (found == null || m.getParameterTypes().length == argc)) {
					found = m;
				}
			}
			return found;
		}

		private static boolean exposed(Method m) {
			return !m.isBridge() && (m.isAnnotationPresent(JavascriptInterface.class) || m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		}

		private static boolean contains(JSONArray names, String name) {
			for (int i = 0; i < names.length(); i++) {
				if (name.equals(names.optString(i))) {
					return true;
				}
			}
			return false;
		}

		/** Argument i converted to the parameter type: strings, numbers and booleans, as Crosswalk takes. */
		private static Object argument(JSONArray args, int i, Class<?> type) {
			if (type == String.class) {
				return i >= args.length() || args.isNull(i) ? null : String.valueOf(args.opt(i));
			}
			if (type == int.class || type == Integer.class) {
				return args.optInt(i);
			}
			if (type == long.class || type == Long.class) {
				return args.optLong(i);
			}
			if (type == double.class || type == Double.class) {
				return args.optDouble(i, 0);
			}
			if (type == float.class || type == Float.class) {
				return (float) args.optDouble(i, 0);
			}
			if (type == boolean.class || type == Boolean.class) {
				return args.optBoolean(i);
			}
			return null;
		}
	}
}
