package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks for the portal feeds (cover cards) of a topic.
 */
public class JSPortalFeedParam {

	private String callbackId;
	private String tagID;
	private String tagName;
	/**
	 * When true, the answer may come from the local cache instead of the server.
	 */
	private boolean isCache;
	private int count;
	/** The answer, sent back to the page with the parameters. */
	private Object data;

	public String getCallbackId() {
		return callbackId;
	}

	public String getTagID() {
		return tagID;
	}

	public String getTagName() {
		return tagName;
	}

	public boolean isCache() {
		return isCache;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Fill this before answering. The whole object is the payload, so the page sees its own
	 * request beside the data.
	 */
	public void setData(Object data) {
		this.data = data;
	}
}
