package com.cydetia.mobile.esn.model.groupInfo;

/** A member of a group. */
public class MGroupPerson {

	/**
	 * Only the member's ID is kept; the class has no name field.
	 */
	private String pID;

	public String getpID() {
		return pID;
	}
}
