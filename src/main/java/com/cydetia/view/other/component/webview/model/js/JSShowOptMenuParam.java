package com.cydetia.view.other.component.webview.model.js;

import java.io.Serializable;

/**
 * Parameter of a page's share-menu request (JSON from the page): the menu items it allows, such as
 * "menuItem:openWithBrowser", "menuItem:forward", "menuItem:refresh", "menuItem:tipoff",
 * "menuItem:instructions", "menuItem:recommend" and the share platforms.
 */
public class JSShowOptMenuParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This stays null when the page's JSON has no optList, so check it before going through the
	 * items.
	 */
	private String[] optList;

	public String[] getOptList() {
		return optList;
	}
}
