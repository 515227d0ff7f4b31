package com.cydetia.view.other.exception;

import com.cydetia.mobile.esn.model.common.MError;

/**
 * A file upload that the server refused, carrying the error the server returned.
 */
public class FileErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private MError errorVo;

	public FileErrorException(MError errorVo) {
		// Without an error the message is null, and getErrorVo returns null too.
		super(errorVo != null ? errorVo.getErrorMessage() : null);
		this.errorVo = errorVo;
	}

	public MError getErrorVo() {
		return errorVo;
	}
}
