// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): chat screen look.
package com.qiyukf.unicorn.api;

/**
 * Look of the service chat screen.
 */
public class UICustomization {
	public boolean titleCenter;
	public int screenOrientation;
	public int titleBarStyle;
	public boolean hideKeyboardOnEnterConsult;
	public int avatarShape;
	public int titleBackgroundColor;
	public String leftAvatar;
	public String rightAvatar;
}
