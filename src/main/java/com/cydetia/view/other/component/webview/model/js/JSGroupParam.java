package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page opens a group.
 */
public class JSGroupParam {

	/**
	 * It is echoed in web.callback, and if it is empty no answer is sent.
	 */
	private String callbackId;
	private String groupID;
	private String groupName;

	public String getCallbackId() {
		return callbackId;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}
}
