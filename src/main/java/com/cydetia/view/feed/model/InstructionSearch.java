package com.cydetia.view.feed.model;

/** A keyword searched for instructions, kept per user and community. */
public class InstructionSearch {

	/**
	 * The fields mirror the uid, cID and sName columns of ComposeDBHelper's instruction_search
	 * table.
	 */
	private String uid;
	private String cID;
	private String sName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getcID() {
		return cID;
	}

	public void setcID(String cID) {
		this.cID = cID;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}
}
