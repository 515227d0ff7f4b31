package com.cydetia.android.base.exception;

/**
 * Kinds of failure that an {@link AppException} carries.
 */
public enum ErrorCode {
	/** Unexpected failure. */
	e0000,
	/** The server could not be reached or the connection broke. */
	e1000,
	/** The server answered with an HTTP error status. */
	e1001,
	/** The answer could not be parsed. */
	e1002,
	/** Wrong user name or password (the login's HTTP 400). */
	e9000
}
