package com.cydetia.view.other.util;

import android.content.Context;

/**
 * The size of the screen.
 */
public class ScreenUtil {

	/** The screen's width in pixels. */
	public static int getScreenWidth(Context context) {
		// The width in the current orientation, so it changes when the screen turns.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
