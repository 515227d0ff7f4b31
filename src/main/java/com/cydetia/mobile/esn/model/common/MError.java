package com.cydetia.mobile.esn.model.common;

/** An error the server returns for a failed request. */
public class MError {

	/**
	 * The only field, so a null message leaves nothing else to show.
	 */
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}
}
