package com.cydetia.view.feed.model;

import com.cydetia.mobile.esn.model.feed.MFeed;

/** A feed as a list row shows it, with its rendered text and line count cached. */
public class MViewFeed {

	private MFeed feed;
	/**
	 * Null until the text is rendered.
	 */
	private CharSequence spannableContent;
	/**
	 * -1 means not measured yet. Any other value is the cached count.
	 */
	private int lineCount = -1;

	public MFeed getFeed() {
		return feed;
	}

	public void setFeed(MFeed feed) {
		this.feed = feed;
	}

	public CharSequence getSpannableContent() {
		return spannableContent;
	}

	public void setSpannableContent(CharSequence spannableContent) {
		this.spannableContent = spannableContent;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}
}
