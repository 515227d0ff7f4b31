package com.cydetia.view.other.component.skin;

/**
 * Per skin id (the order of CardSkin and SpaceSkin): the colour of the bubbles the user sends.
 */
public enum SendSkin {

	SendSkin_fdd16e(0xFFFDD16E),
	SendSkin_8fe5cc(0xFF8FE5CC),
	SendSkin_a9c782(0xFFA9C782);

	private int color;

	SendSkin(int color) {
		this.color = color;
	}

	/** The ARGB colour of skin id. */
	public static int get(int id) {
		// id is the ordinal, 0..2. Any other id throws ArrayIndexOutOfBoundsException.
		return values()[id].color;
	}
}
