package com.cydetia.mobile.esn.model.feed;

import java.io.Serializable;

/** A person who did an action (read, praise) on a feed. */
public class MActionPerson implements Serializable {

	/**
	 * Stored in MFeedAction and MFeedRange lists, which are Serializable, so this class must be
	 * too.
	 */
	private static final long serialVersionUID = 1L;

	private String personID;
	private String personName;

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}
}
