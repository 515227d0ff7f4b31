package com.cydetia.view.other.component.skin;

/**
 * Per skin id (the order of CardSkin and SpaceSkin): the pale colour of received bubbles.
 */
public enum ReceiveSkinBox {

	ReceiveSkinBox_fdd16e(0xFFFFF4D9),
	ReceiveSkinBox_8fe5cc(0xFFE4F8F2),
	ReceiveSkinBox_a9c782(0xFFECF2E2);

	private int color;

	ReceiveSkinBox(int color) {
		this.color = color;
	}

	/** The ARGB colour of skin id. */
	public static int get(int id) {
		// id is the ordinal, 0..2. Keep the entries in the same order as SendSkin.
		return values()[id].color;
	}
}
