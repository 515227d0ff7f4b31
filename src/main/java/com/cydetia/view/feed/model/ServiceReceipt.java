package com.cydetia.view.feed.model;

/** A service receipt notification: its text and the page it links to. */
public class ServiceReceipt {

	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}
}
