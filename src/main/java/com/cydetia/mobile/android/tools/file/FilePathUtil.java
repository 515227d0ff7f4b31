package com.cydetia.mobile.android.tools.file;

import android.content.Context;

import com.cydetia.mobile.android.base.cache.BaseApplication;
import com.cydetia.mobile.android.tools.sdcard.SDCardUtil;

import java.io.File;

/**
 * The app's folders. They live in the app's external files folder when the external storage is
 * mounted, else in its internal files folder; each is made when asked for.
 */
public class FilePathUtil {

	/** Where files saved for the user to open or share go. */
	public static String getOpenFolder() {
		return folder("open").getAbsolutePath();
	}

	static File folder(String name) {
		// The application instance must exist before any folder is asked for.
		Context context = BaseApplication.getInstance();
		File root = null;
		if (SDCardUtil.checkSDCardState()) {
			// Can be null even while mounted; the internal folder is used then.
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		// The result of mkdirs is not checked; the File comes back whether or not the folder
		// exists.
		dir.mkdirs();
		return dir;
	}
}
