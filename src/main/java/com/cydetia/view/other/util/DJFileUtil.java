package com.cydetia.view.other.util;

import com.cydetia.view.other.context.GlobalApplication;

import java.io.File;

/**
 * Folders of the app's own files.
 */
public class DJFileUtil {

	/** The folder where the portal pages are unpacked (one sub-folder per person). */
	public static String getPortalFolder() {
		File dir = new File(GlobalApplication.getContext().getFilesDir(), "portal");
		// Made on first use, so callers can write into it directly.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
