/*
 * Holds a member's level as a primitive int, which reads as 0 when unset, and three scores as
 * boxed Doubles that may be null.
 */
package com.cydetia.mobile.esn.model.personInfo;

/** The level and scores of a member. */
public class MMemberIntegral {

	private int level;
	private Double fundsScore;
	private Double joinActivityScore;
	private Double growScore;

	public int getLevel() {
		return level;
	}

	public Double getFundsScore() {
		return fundsScore;
	}

	public Double getJoinActivityScore() {
		return joinActivityScore;
	}

	public Double getGrowScore() {
		return growScore;
	}
}
