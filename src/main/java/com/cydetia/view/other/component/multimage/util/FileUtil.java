package com.cydetia.view.other.component.multimage.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads local files.
 */
public class FileUtil {

	/** The file's text (UTF-8), or null when it is missing or cannot be read. */
	public static String getFileContent(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Bytes are decoded only once the whole file is read, so a multi-byte character never
			// splits across buffers.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
