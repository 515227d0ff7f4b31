package com.cydetia.mobile.esn.model.personInfo;

/** A badge that a person holds, with its icon URL. */
public class MBadgePerson {

	private String personID;
	/**
	 * Check ico for null before loading it as an image URL.
	 */
	private String ico;

	public String getPersonID() {
		return personID;
	}

	public String getIco() {
		return ico;
	}
}
