package com.cydetia.view.share;

/**
 * A share platform as the share sheet shows it: icon (name of an icon-font string), circle colour
 * (colour resource), title and type (ShareFactory's platform type).
 */
public class PlatForm {

	private final String icon;
	/**
	 * This is a colour resource ID, not a colour value; resolve it before drawing.
	 */
	private final int normalColor;
	private final String title;
	private final int type;

	/**
	 * Every field is final, so a platform is fixed once it is built.
	 */
	public PlatForm(String icon, int normalColor, String title, int type) {
		this.icon = icon;
		this.normalColor = normalColor;
		this.title = title;
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public int getNormalColor() {
		return normalColor;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
