/*
 * Holds four string values for one application entry. Each has a getter, but only the icon value
 * has a setter, so the other three keep the values the object already holds.
 */
package com.seeyon.esn.entity.mainpage;

/** An application entry of a main page row. */
public class ApplyElement {

	private String uniqueCode;
	private String ico;
	private String show_title;
	private String companyMenuID;

	public String getUniqueCode() {
		return uniqueCode;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getShow_title() {
		return show_title;
	}

	public String getCompanyMenuID() {
		return companyMenuID;
	}
}
