package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks for the items of a portal list (a preset menu).
 */
public class JSShowPortalListParam {

	private String callbackId;
	private boolean isCache;
	private int count;
	private String tagID;
	/**
	 * Integer, unlike count, so an absent page stays null rather than 0. Check it before unboxing.
	 */
	private Integer page;
	/** The answer, sent back to the page with the parameters. */
	private Object data;

	public String getCallbackId() {
		return callbackId;
	}

	public boolean isCache() {
		return isCache;
	}

	public int getCount() {
		return count;
	}

	public String getTagID() {
		return tagID;
	}

	public Integer getPage() {
		return page;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
