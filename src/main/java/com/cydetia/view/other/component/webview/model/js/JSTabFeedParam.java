package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks for one page of the feeds of a topic tab.
 */
public class JSTabFeedParam {

	private String callbackId;
	private String tagID;
	private String tagName;
	private boolean isCache;
	/**
	 * Integer, so a call without page leaves it null, while a missing count reads as 0. maxTime
	 * stays the page's text.
	 */
	private Integer page;
	private int count;
	private String maxTime;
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

	public Integer getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
