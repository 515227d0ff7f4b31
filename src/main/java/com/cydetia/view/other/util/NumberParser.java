package com.cydetia.view.other.util;

/**
 * Lenient number parsing: text that is missing or no number gives the default.
 */
public class NumberParser {

	/** The integer the text holds, or defValue. */
	public static Integer parseInteger(String value, int defValue) {
		if (value == null) {
			return defValue;
		}
		try {
			// trim lets " 12 " parse. Text out of int range, such as "3000000000", also throws
			// NumberFormatException and gives defValue.
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/** The value, or 0 when it is null. */
	public static int parseInteger(Integer value) {
		return value == null ? 0 : value.intValue();
	}

	/** The int the text holds, or defValue. */
	public static int parseString(String value, int defValue) {
		// The Integer is unboxed here. It is never null, because defValue is a primitive.
		return parseInteger(value, defValue);
	}
}
