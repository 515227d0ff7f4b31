/*
 * A plain holder with one getter and one setter per field and no checks, so any field may be null
 * until it is set. WXShare reads the title, description and URL from it.
 */
package com.cydetia.view.share.model;

/** A message to share: title, description, link and image. */
public class ShareMessage {

	private String title;
	private String description;
	private String url;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
