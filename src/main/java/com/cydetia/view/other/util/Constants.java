package com.cydetia.view.other.util;

/**
 * Constants shared by the app's screens.
 */
public class Constants {

	/** Result code of the recording screen when it hands back a finished recording. */
	public static final int RECORD_FINISH = 0x201;
}
