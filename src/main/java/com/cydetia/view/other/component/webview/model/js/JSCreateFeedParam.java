package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks to write a feed in a topic.
 */
public class JSCreateFeedParam {

	/**
	 * It is echoed in the answer, and if it is empty the page gets no answer.
	 */
	private String callbackId;
	private String tagID;

	public String getCallbackId() {
		return callbackId;
	}

	public String getTagID() {
		return tagID;
	}
}
