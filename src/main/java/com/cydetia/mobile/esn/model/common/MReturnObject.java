package com.cydetia.mobile.esn.model.common;

/** A server reply that carries a success flag, a fail type and a message. */
public class MReturnObject {

	private boolean success;
	/**
	 * An unset fail type reads as 0, as in MReturnData.
	 */
	private int failType;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public int getFailType() {
		return failType;
	}

	public String getMessage() {
		return message;
	}
}
