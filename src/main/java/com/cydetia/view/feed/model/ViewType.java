package com.cydetia.view.feed.model;

/** The kind of row a feed is shown as in a feed list. */
public enum ViewType {
	/** Any other feed. */
	ViewTypeDefault,
	/** A blog or note card. */
	ViewTypeBB,
	/** A text feed, or one forwarding a blog. */
	ViewTypeNB,
	/** A rich-text push item. */
	ViewTypeP
}
