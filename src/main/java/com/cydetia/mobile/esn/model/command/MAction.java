package com.cydetia.mobile.esn.model.command;

import java.io.Serializable;

/** An action that a scanned QR code asks for: its code and a JSON content. */
public class MAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * The content stays a raw JSON string; nothing here parses it.
	 */
	private String content;

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}
}
