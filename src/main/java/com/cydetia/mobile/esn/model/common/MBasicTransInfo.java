package com.cydetia.mobile.esn.model.common;

import java.io.Serializable;

/**
 * The server's basic information, fetched to open a new session; the app reads none of its fields.
 */
public class MBasicTransInfo implements Serializable {

	/**
	 * There are no fields, so a serialized instance carries only the class and this version.
	 */
	private static final long serialVersionUID = 1L;
}
