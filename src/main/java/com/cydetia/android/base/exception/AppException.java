package com.cydetia.android.base.exception;

/**
 * Unchecked exception of the app's layers. It carries an {@link ErrorCode} and, for a failed HTTP
 * request, the response code (0 when there was none).
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;
	private final int responseCode;

	public AppException() {
		// No message and response code 0, the same as a failure that had no HTTP answer.
		this(ErrorCode.e0000, null, 0, null);
	}

	/** An HTTP error status, for example 404. */
	public AppException(ErrorCode errorCode, int responseCode) {
		// The message reads "HTTP 404" for a 404, and an AppException that wraps this one takes
		// that text as its own.
		this(errorCode, "HTTP " + responseCode, responseCode, null);
	}

	/** Wraps a cause; the response code of a wrapped AppException is kept. */
	public AppException(ErrorCode errorCode, Throwable cause) {
		// A null cause gives a null message and response code 0.
		this(errorCode, cause == null ? null : cause.getMessage(),
				cause instanceof AppException ? ((AppException) cause).getResponseCode() : 0, cause);
	}

	private AppException(ErrorCode errorCode, String message, int responseCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.responseCode = responseCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
