/*
 * One feed entry of the portal feed list as PortalHttpProvider.loadPortalFeed parses it;
 * PortalService keeps that list as JSON per community and tag.
 */
package com.cydetia.view.app.model;

/** A feed as the portal page lists it. */
public class PortalFeed {

	private String feedID;
	private String title;
	private String summary;
	private String coverPicID;

	public void setFeedID(String feedID) {
		this.feedID = feedID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCoverPicID(String coverPicID) {
		this.coverPicID = coverPicID;
	}
}
