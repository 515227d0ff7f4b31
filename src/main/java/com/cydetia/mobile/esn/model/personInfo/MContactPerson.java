/*
 * Holds a contact's ID, name, pinyin, position and company. Position and company have no setters.
 */
package com.cydetia.mobile.esn.model.personInfo;

/** A contact of the community: ID, name, pinyin, position and company. */
public class MContactPerson {

	private String pID;
	private String pName;
	/**
	 * Stored as given; nothing here derives it from pName, so setpName does not update it.
	 */
	private String py;
	private String pos;
	private String com;

	public String getpID() {
		return pID;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getPos() {
		return pos;
	}

	public String getCom() {
		return com;
	}
}
