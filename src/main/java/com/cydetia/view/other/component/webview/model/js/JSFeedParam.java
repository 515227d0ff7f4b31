package com.cydetia.view.other.component.webview.model.js;

import java.io.Serializable;

/** The feed a page's script names when it calls the bridge: {"feedID":..,"communityID":..}. */
public class JSFeedParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are the keys of the page's JSON, so renaming a field loses its value.
	 */
	private String feedID;
	private String communityID;

	public String getFeedID() {
		return feedID;
	}

	public String getCommunityID() {
		return communityID;
	}
}
