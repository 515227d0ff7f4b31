package com.cydetia.mobile.esn.model.community;

/** The reply to a join request: a fail tag and the community joined. */
public class MCommunityInfo {

	/**
	 * failTag is boxed, so null is possible; compare it with equals.
	 */
	private Integer failTag;
	private MCommunity community;

	public Integer getFailTag() {
		return failTag;
	}

	public MCommunity getCommunity() {
		return community;
	}
}
