package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks for the portal groups (from the cache or the server).
 */
public class JSPortalGroupParam {

	private String callbackId;
	private boolean isCache;
	/**
	 * page and count pick the slice to return. The all-groups call reuses them, and there page 0
	 * asks for portal groups.
	 */
	private int page;
	private int count;
	/** The answer, sent back to the page with the parameters. */
	private Object data;

	public String getCallbackId() {
		return callbackId;
	}

	public boolean isCache() {
		return isCache;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
