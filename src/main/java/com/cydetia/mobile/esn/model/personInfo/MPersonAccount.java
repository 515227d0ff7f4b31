package com.cydetia.mobile.esn.model.personInfo;

/** An account bound to a person, such as a phone number. */
public class MPersonAccount {

	/**
	 * type tells which kind of account username holds; both are plain Strings.
	 */
	private String type;
	private String username;

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}
}
