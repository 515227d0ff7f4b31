package com.cydetia.view.other.component.skin;

/**
 * Per skin id (the order of CardSkin and SpaceSkin): the deeper colour of the avatar ring.
 */
public enum SkinCircle {

	SkinCircle_fdd16e(0xFFF2B630),
	SkinCircle_8fe5cc(0xFF45C9A2),
	SkinCircle_a9c782(0xFF7FA352);

	private int color;

	SkinCircle(int color) {
		this.color = color;
	}

	/** The ARGB colour of skin id. */
	public static int get(int id) {
		// id is the ordinal, 0..2. Any other id throws ArrayIndexOutOfBoundsException.
		return values()[id].color;
	}
}
