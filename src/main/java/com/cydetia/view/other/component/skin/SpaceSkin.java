/*
 * Fixed set of personal-space skins, each pairing a background drawable with an ARGB circle color;
 * position for position the colors match CardSkin.
 */
package com.cydetia.view.other.component.skin;

import com.cydetia.view.htcd.R;

public enum SpaceSkin {

	SpaceSkin_fdd16e(R.drawable.bg_individualcenter_1,0xFFFDD16E),
	SpaceSkin_8fe5cc(R.drawable.bg_individualcenter_2,0xFF8FE5CC),
	SpaceSkin_a9c782(R.drawable.bg_individualcenter_3,0xFFA9C782);

	private int backgroundRes;
	private int color;
	
	SpaceSkin(int backgroundRes, int color) {
		this.backgroundRes = backgroundRes;
		this.color = color;
	}
	
	public static SpaceSkin get(int order) {
		return values()[order];
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}

	/**
	 * Changes the shared enum constant itself, so every later get for this position returns the
	 * new drawable.
	 */
	public void setBackgroundRes(int backgroundRes) {
		this.backgroundRes = backgroundRes;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
}
