package com.cydetia.view.other.component.webview.model.js;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;

/**
 * The answer to a "dj" bridge call. Its toString is the javascript: URL that hands it to the page:
 * {@code web.callback(callbackId, success, data)}, data as JSON.
 */
public class JSReturnParam {

	private final String callbackId;
	private final boolean success;
	private final Object data;

	/**
	 * Private, so answers are only made through success or fail.
	 */
	private JSReturnParam(String callbackId, boolean success, Object data) {
		this.callbackId = callbackId;
		this.success = success;
		this.data = data;
	}

	public static JSReturnParam success(String callbackId, Object data) {
		return new JSReturnParam(callbackId, true, data);
	}

	public static JSReturnParam fail(String callbackId, Object data) {
		return new JSReturnParam(callbackId, false, data);
	}

	/** True when the page gave no callback, so there is no one to answer. */
	public boolean isEmpty() {
		return StringUtil.isEmpty(callbackId);
	}

	@Override
	public String toString() {
		String script = "web.callback(" + JSONUtil.toJSON(callbackId) + "," + success + "," + JSONUtil.toJSON(data) + ");";
		// a javascript: URL is percent-decoded before it runs; in JSON a "%" only stands inside strings
		return "javascript:" + script.replace("%", "\\u0025");
	}
}
