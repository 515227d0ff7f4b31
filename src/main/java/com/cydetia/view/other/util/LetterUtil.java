package com.cydetia.view.other.util;

/**
 * Letter checks for the A-Z index of contact lists.
 */
public class LetterUtil {

	/** Whether the text starts with a Latin letter (A-Z, a-z). */
	public static boolean isLetter(String text) {
		// Null or empty text is no letter. Only the first char is checked, so accented or
		// full-width letters give false.
		if (text == null || text.length() == 0) {
			return false;
		}
		char c = text.charAt(0);
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}
}
