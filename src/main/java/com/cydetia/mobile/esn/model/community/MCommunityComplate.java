package com.cydetia.mobile.esn.model.community;

/** The complete configuration of a community: the community, its settings and sign-in rules. */
public class MCommunityComplate {

	/**
	 * Any of the three parts may be null, so check each before use.
	 */
	private MCommunity community;
	private MCommunityConfig config;
	private MCommunitySign sign;

	public MCommunity getCommunity() {
		return community;
	}

	public MCommunityConfig getConfig() {
		return config;
	}

	public MCommunitySign getSign() {
		return sign;
	}
}
