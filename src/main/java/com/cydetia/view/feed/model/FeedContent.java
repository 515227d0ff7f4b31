package com.cydetia.view.feed.model;

/** The JSON content of a blog feed: title and summary. */
public class FeedContent {

	public String title;
	public String summary;
}
