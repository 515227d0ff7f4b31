package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page reports a script error.
 */
public class JSShowPortalErrorParam {

	/**
	 * All fields are the page's own text about its error, and any of them may be missing.
	 */
	private String callbackId;
	private String error;
	private String code;
	private String file;

	public String getCallbackId() {
		return callbackId;
	}

	public String getError() {
		return error;
	}

	public String getCode() {
		return code;
	}

	public String getFile() {
		return file;
	}
}
