package com.cydetia.view.other.util;

/**
 * Time stamps (milliseconds, kept as text) and whether a cached answer is too old.
 */
public class TimeUtil {

	/** The current time in milliseconds, as text. */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Whether data fetched at lastTime (a {@link #getTime()} value) is older than interval ms, so
	 * it should be asked for again. No or unreadable lastTime means yes.
	 */
	public static boolean useNetRequest(String lastTime, long interval) {
		if (lastTime == null) {
			return true;
		}
		try {
			// With lastTime "1000", now 61000 and interval 60000, the age 60000 is not > 60000, so
			// the data is still fresh. A lastTime in the future counts as fresh.
			return System.currentTimeMillis() - Long.parseLong(lastTime) > interval;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
