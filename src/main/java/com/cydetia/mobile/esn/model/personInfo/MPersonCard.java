/*
 * Holds the read-only contact details of a person's business card: name, company, position,
 * department, email, phones, address and web page.
 */
package com.cydetia.mobile.esn.model.personInfo;

/** The business card of a person. */
public class MPersonCard {

	private String pID;
	private String pName;
	private String company;
	private String pos;
	private String dep;
	private String email;
	/**
	 * Phone and mobile are separate fields, and either may be null independently.
	 */
	private String phone;
	private String mobile;
	private String addr;
	private String web;

	public String getpID() {
		return pID;
	}

	public String getpName() {
		return pName;
	}

	public String getCompany() {
		return company;
	}

	public String getPos() {
		return pos;
	}

	public String getDep() {
		return dep;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddr() {
		return addr;
	}

	public String getWeb() {
		return web;
	}
}
