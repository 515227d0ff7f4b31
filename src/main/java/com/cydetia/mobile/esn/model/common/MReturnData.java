package com.cydetia.mobile.esn.model.common;

/** The reply envelope of most server calls: success flag, content and fail type. */
public class MReturnData<T> {

	/** Fail types of a QR code check. */
	public static final Integer COMMAND_QR_ERROR_NOT_SUPPORT = Integer.valueOf(1);
	public static final Integer COMMAND_QR_ERROR_PARAMTER_NOT_MATCH = Integer.valueOf(2);
	public static final Integer COMMAND_QR_ERROR_SERVICE_ERROR = Integer.valueOf(3);

	private boolean success;
	private T content;
	/**
	 * An int, so a reply without a fail type reads 0, which matches none of the QR constants
	 * above.
	 */
	private int failType;

	public boolean isSuccess() {
		return success;
	}

	public T getContent() {
		return content;
	}

	public int getFailType() {
		return failType;
	}
}
