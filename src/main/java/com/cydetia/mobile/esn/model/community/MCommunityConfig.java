package com.cydetia.mobile.esn.model.community;

/** Settings of a community: member total, plaza switch and upload space. */
public class MCommunityConfig {

	/**
	 * totalPerson is a String, not a number; parse it before any arithmetic.
	 */
	private String totalPerson;
	private Integer plaza;
	private Integer hasSpace;

	public String getTotalPerson() {
		return totalPerson;
	}

	public Integer getPlaza() {
		return plaza;
	}

	public Integer getHasSpace() {
		return hasSpace;
	}
}
