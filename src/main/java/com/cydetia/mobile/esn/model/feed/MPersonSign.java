package com.cydetia.mobile.esn.model.feed;

/** The sign-in record of a person: streak, rank and the day of the last sign-in. */
public class MPersonSign {

	/**
	 * Strings compare by text, so "10" sorts before "9"; parse continueDay and ranking first.
	 */
	private String continueDay;
	private String ranking;
	private String retroTime;

	public String getContinueDay() {
		return continueDay;
	}

	public String getRanking() {
		return ranking;
	}

	public String getRetroTime() {
		return retroTime;
	}
}
