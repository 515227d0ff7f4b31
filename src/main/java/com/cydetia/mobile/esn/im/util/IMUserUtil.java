package com.cydetia.mobile.esn.im.util;

/**
 * Converts between a person's ID and the user ID that the IM service knows the person by: the
 * person ID with the prefix "esn_", for example "p1" and "esn_p1".
 */
public class IMUserUtil {

	private static final String PREFIX = "esn_";

	public static String convertPIDToIMUserID(String personID) {
		// A null person ID stays null rather than becoming "esn_null".
		return personID == null ? null : PREFIX + personID;
	}

	/** The person ID of an IM user ID; an ID without the prefix is taken as a person ID already. */
	public static String convertIMUserIDToPID(String imUserID) {
		if (imUserID != null && imUserID.startsWith(PREFIX)) {
			// Only one prefix is cut: "esn_esn_p1" gives "esn_p1".
			return imUserID.substring(PREFIX.length());
		}
		return imUserID;
	}
}
