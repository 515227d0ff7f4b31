package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page sends a prompt; msg "flush" with type 98/99 turns pull-to-refresh off/on.
 */
public class PromptParam {

	private String callbackId;
	private String msg;
	/**
	 * A primitive, so a prompt without a type reads as 0, which matches neither 98 nor 99.
	 */
	private int type;

	public String getCallbackId() {
		return callbackId;
	}

	public String getMsg() {
		return msg;
	}

	public int getType() {
		return type;
	}
}
