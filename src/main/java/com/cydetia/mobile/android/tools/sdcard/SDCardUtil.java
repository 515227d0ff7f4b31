package com.cydetia.mobile.android.tools.sdcard;

import android.os.Environment;

/**
 * The state of the external storage.
 */
public class SDCardUtil {

	/** True when the external storage is mounted and writable. */
	public static boolean checkSDCardState() {
		// A read-only mount (MEDIA_MOUNTED_READ_ONLY) and every other state give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
