/*
 * Holds the ID and display name of a feed's author, read-only and Serializable so it travels with
 * its MFeed.
 */
package com.cydetia.mobile.esn.model.feed;

import java.io.Serializable;

/** The author of a feed. */
public class MFeedAuth implements Serializable {

	private static final long serialVersionUID = 1L;

	private String authID;
	private String authName;

	public String getAuthID() {
		return authID;
	}

	public String getAuthName() {
		return authName;
	}
}
