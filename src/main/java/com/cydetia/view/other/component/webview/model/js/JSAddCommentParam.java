package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks to comment a feed, or to answer one of its comments.
 */
public class JSAddCommentParam {

	private String callbackId;
	private String feedID;
	/**
	 * This is the comment being answered. The page leaves it out to comment the feed itself.
	 */
	private String commentID;

	public String getCallbackId() {
		return callbackId;
	}

	public String getFeedID() {
		return feedID;
	}

	public String getCommentID() {
		return commentID;
	}
}
