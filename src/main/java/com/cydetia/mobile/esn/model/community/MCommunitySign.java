/*
 * Holds a community's sign-in scoring figures as strings exactly as received, so callers must
 * parse them and handle null or non-numeric text.
 */
package com.cydetia.mobile.esn.model.community;

/** Sign-in scoring rules of a community. */
public class MCommunitySign {

	private String signBasicScore;
	private String signContinueDay;
	private String signIncreaseScore;

	public String getSignBasicScore() {
		return signBasicScore;
	}

	public String getSignContinueDay() {
		return signContinueDay;
	}

	public String getSignIncreaseScore() {
		return signIncreaseScore;
	}
}
