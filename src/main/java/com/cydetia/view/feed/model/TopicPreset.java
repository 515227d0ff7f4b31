package com.cydetia.view.feed.model;

import java.io.Serializable;

/** A topic that a new feed is posted under, and the sub page community it belongs to. */
public class TopicPreset implements Serializable {

	/**
	 * Serializable so it can be passed as an Intent extra. Every field must stay serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String tpID;
	private String tpName;
	private String subMainPageCompanyID;

	public String getTpID() {
		return tpID;
	}

	public void setTpID(String tpID) {
		this.tpID = tpID;
	}

	public String getTpName() {
		return tpName;
	}

	public void setTpName(String tpName) {
		this.tpName = tpName;
	}

	public String getSubMainPageCompanyID() {
		return subMainPageCompanyID;
	}

	public void setSubMainPageCompanyID(String subMainPageCompanyID) {
		this.subMainPageCompanyID = subMainPageCompanyID;
	}
}
