package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the topics section of the portal asks for its topics.
 */
public class JSPortalTopicParam {

	/**
	 * This is the only field, because the call needs no input beyond where to answer.
	 */
	private String callbackId;

	public String getCallbackId() {
		return callbackId;
	}
}
