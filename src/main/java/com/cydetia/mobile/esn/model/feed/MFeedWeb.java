/*
 * Describes one web card of a feed by type, title, summary and URL, and every field has a setter.
 */
package com.cydetia.mobile.esn.model.feed;

import java.io.Serializable;

/** A web plug-in card of a feed (questionnaire, trial, phone, blog or other page). */
public class MFeedWeb implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so a card whose type was never set reads as 0 rather than null.
	 */
	private int type;
	private String title;
	private String summary;
	private String url;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
