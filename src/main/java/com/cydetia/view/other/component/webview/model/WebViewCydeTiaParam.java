package com.cydetia.view.other.component.webview.model;

import java.io.Serializable;

/**
 * The share parameters a web page declares in its cydetiaAppParamJson element: which portal page
 * it is, of what type, and whether it is a preview.
 */
public class WebViewCydeTiaParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pageID;
	private String pageType;
	/**
	 * A primitive, so it reads false unless the page's JSON sets it; absent and false look alike.
	 */
	private boolean preview;

	public String getPageID() {
		return pageID;
	}

	public String getPageType() {
		return pageType;
	}

	public boolean isPreview() {
		return preview;
	}
}
