package com.cydetia.android.base.util;

import java.util.Collection;

/**
 * Static string helpers: empty and blank checks, null filtering, truncation and joining with "_".
 */
public class StringUtil {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True for a collection that holds at least one element. */
	public static boolean isNotEmpty(Collection<?> list) {
		return list != null && !list.isEmpty();
	}

	/** True for null, "" or whitespace only. */
	public static boolean isBlank(String str) {
		// trim drops every character up to the space, so "\t\n" counts as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** "" for null, else the string itself. */
	public static String filterNull(String str) {
		return str == null ? "" : str;
	}

	/** The first {@code length} characters of the string; a shorter string or null is returned as is. */
	public static String getLimitLengthString(String str, int length) {
		// A negative length makes substring throw for any non-null string.
		if (str == null || str.length() <= length) {
			return str;
		}
		return str.substring(0, length);
	}

	/** Joins the parts with "_", for example ("p1", "SoundMode") gives "p1_SoundMode". */
	public static String makeupStringWithUnderline(String... parts) {
		// No parts gives "". A null part is written as the text "null", so (null, "x") gives
		// "null_x".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('_');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
