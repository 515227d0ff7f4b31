package com.cydetia.view.app.model;

import com.cydetia.mobile.esn.model.feed.MPersonSign;

/** The sign-in state of a day: the date and the sign-in record. */
public class SigninState {

	/**
	 * The date as text; no parsing or format check happens here.
	 */
	private String signTime;
	private MPersonSign personSign;

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public void setPersonSign(MPersonSign personSign) {
		this.personSign = personSign;
	}
}
