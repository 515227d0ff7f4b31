package com.cydetia.mobile.android.tools.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cydetia.mobile.android.tools.sdcard.SDCardUtil;
import com.cydetia.view.htcd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: where uploads, downloads and saved files go, copying, moving, deleting, sizes, and
 * the icon of a file type.
 */
public class FileUtil {

	/** A new picture file name from the current time, for example "IMG_20240131_154501_123.jpg". */
	public static String createPictureName() {
		// Locale.US keeps the digits ASCII in every locale. Milliseconds keep two pictures in one
		// second apart.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	public static File findUploadAvatar(String name) {
		return new File(FilePathUtil.folder("upload/avatar"), name);
	}

	public static File findUploadPicture(String name) {
		return new File(FilePathUtil.folder("upload/picture"), name);
	}

	public static File findUploadSound(String name) {
		return new File(FilePathUtil.folder("upload/sound"), name);
	}

	/** The path where the original of a downloaded picture with this file ID is kept. */
	public static String findDownloadPictureOrig(String fileID) {
		return new File(FilePathUtil.folder("download/picture/orig"), fileID).getAbsolutePath();
	}

	/** A file in the open folder, or null when the external storage is not mounted. */
	public static File findOpenFile(String name) {
		// Unlike getOpenFolder, which falls back to internal storage, this gives null, and callers
		// must handle it.
		if (!SDCardUtil.checkSDCardState()) {
			return null;
		}
		return new File(FilePathUtil.getOpenFolder(), name);
	}

	/** The folder of downloaded app updates. */
	public static File getUpdateFolder() {
		return FilePathUtil.folder("update");
	}

	/** The folder of downloaded files. */
	public static File getDownloadFolder() {
		return FilePathUtil.folder("download");
	}

	/** "file://" and the path, the form that the image loader takes for a local file. */
	public static String urlFromPath(String path) {
		return "file://" + path;
	}

	public static boolean copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				// Opened after the input, so a missing source leaves the target alone. An existing
				// target is truncated.
				OutputStream out = new FileOutputStream(to);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			// A copy that failed part way leaves a partial target.
			return false;
		}
	}

	/** Moves the file at src to dst, copying it when a rename is not possible. */
	public static boolean moveFile(String src, String dst) {
		File from = new File(src);
		File to = new File(dst);
		// renameTo fails across file systems, such as between internal and external storage;
		// copying covers that.
		if (from.renameTo(to)) {
			return true;
		}
		// The source is deleted only after a full copy. If that delete fails, both files remain
		// and the result is false.
		return copyFile(from, to) && from.delete();
	}

	/** Deletes a file or a whole folder; true when nothing is left of it. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		// listFiles is null for a plain file, which ends the recursion. The children's results are
		// not checked; a child left behind makes the folder's own delete fail.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/** The size in bytes of a file, or of all files in a folder. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// Null means a plain file (or an unreadable folder), which is counted by its length.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	/** A byte count for reading, for example 512 as "512B", 1536 as "1.50KB" and 3500000 as "3.34MB". */
	public static String FormetFileSize(long size) {
		// Uses the default locale's decimal mark, so "1,50KB" in some locales. Rounding can reach
		// the next unit's size: 1048575 gives "1024.00KB".
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static byte[] getBytes(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The whole file is held in memory.
		return out.toByteArray();
	}

	/** Writes the bitmap to the file as a JPEG; false when it cannot be written. */
	public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 of 100. The stream is closed even when compress fails; its result is
				// returned as is.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shows the icon of a file type by its suffix: picture, document, audio or video, or other.
	 * size names the icon size wanted; one size is shipped, so it does not change the icon.
	 */
	public static void fileView(Context context, ImageView imageView, String suffix, String size) {
		String s = suffix == null ? "" : suffix.toLowerCase(Locale.US);
		int icon;
		// matches tests the whole string, so the suffix has no dot and "jpgx" or "" falls to
		// other.
		if (s.matches("jpg|jpeg|png|gif|bmp|webp")) {
			icon = R.drawable.fw_file_image;
		} else if (s.matches("doc|docx|xls|xlsx|ppt|pptx|pdf|txt|wps")) {
			icon = R.drawable.fw_file_doc;
		} else if (s.matches("mp3|amr|wav|aac|mp4|3gp|avi|mov")) {
			// Audio and video share one icon.
			icon = R.drawable.fw_file_media;
		} else {
			icon = R.drawable.fw_file_other;
		}
		imageView.setImageResource(icon);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read gives -1 only at the end; a short read of fewer bytes is written as it is.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
