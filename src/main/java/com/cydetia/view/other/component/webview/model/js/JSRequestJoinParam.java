package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks to join a group; joinType 25 joins at once, 26 asks the group first.
 */
public class JSRequestJoinParam {

	private String callbackId;
	private String groupID;
	private String groupType;
	/**
	 * Integer rather than int, so a call without joinType leaves it null. Check it before
	 * comparing with 25 or 26.
	 */
	private Integer joinType;

	public String getCallbackId() {
		return callbackId;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupType() {
		return groupType;
	}

	public Integer getJoinType() {
		return joinType;
	}
}
