package com.cydetia.view.other.component.webview.model.js;

import java.util.Map;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page opens an item of a portal list.
 */
public class JSShowPortalDetailParam {

	private String callbackId;
	private String tagID;
	/**
	 * The chosen item as the page sent it, with keys and values as text. It is null when the page
	 * omits it.
	 */
	private Map<String, String> object;

	public String getCallbackId() {
		return callbackId;
	}

	public String getTagID() {
		return tagID;
	}

	public Map<String, String> getObject() {
		return object;
	}
}
