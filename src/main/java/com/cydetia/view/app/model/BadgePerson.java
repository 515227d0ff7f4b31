/*
 * Holds one row of the badge_person table: the community, the viewing user, the person a badge
 * belongs to, and its ico. BadgePersonBDProvider fills one object per row it finds.
 */
package com.cydetia.view.app.model;

/** A badge of a person as kept in the local badge table. */
public class BadgePerson {

	private String communityID;
	private String userID;
	private String personID;
	private String ico;

	public String getCommunityID() {
		return communityID;
	}

	public void setCommunityID(String communityID) {
		this.communityID = communityID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}
}
