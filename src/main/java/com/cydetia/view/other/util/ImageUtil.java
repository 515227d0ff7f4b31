package com.cydetia.view.other.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cydetia.view.htcd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers: shrinking a picture file for upload, square thumbnails, large drawables decoded
 * with little memory, and the app's template cover pictures as files.
 */
public class ImageUtil {

	/** The longest side a shrunk picture keeps, at least (when the original has it). */
	private static final int MAX_SIDE = 1280;
	/**
	 * Also passed when saving as PNG, which ignores it.
	 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * Writes a smaller copy of the picture srcPath into dest: decoded with the largest power-of-two
	 * sample size that keeps its longest side at 1280 px or more, then compressed as JPEG. False
	 * when the picture can't be read or written.
	 */
	public static boolean getSmallerImage(String srcPath, File dest) {
		if (srcPath == null || dest == null) {
			return false;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the size, without pixels. Sides of 0 or less mean BitmapFactory can't read
		// the file.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// For example, 4000×3000: 4000/2 = 2000 is at least 1280, but 4000/4 = 1000 is not. So the
		// sample is 2, giving 2000×1500. A picture under 2560 px keeps sample 1.
		options.inSampleSize = sampleSize(Math.max(bounds.outWidth, bounds.outHeight), MAX_SIDE);
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return false;
		}
		try {
			return save(bitmap, dest);
		} finally {
			bitmap.recycle();
		}
	}

	/** The picture file scaled and cut to a centred square of edgeLength px. */
	public static Bitmap centerSquareScaleBitmap(String path, int edgeLength) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sampled by the short side, so the decoded short side stays at edgeLength or more before
		// scaling.
		options.inSampleSize = sampleSize(Math.min(bounds.outWidth, bounds.outHeight), edgeLength);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// An unreadable file gives null. An edgeLength of 0 or less returns the decoded picture
		// unscaled and uncut.
		if (bitmap == null || edgeLength <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int shortSide = Math.min(width, height);
		// scale so that the short side is edgeLength, then cut the middle
		int scaledWidth = Math.max(edgeLength, width * edgeLength / shortSide);
		int scaledHeight = Math.max(edgeLength, height * edgeLength / shortSide);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		Bitmap square = Bitmap.createBitmap(scaled, (scaledWidth - edgeLength) / 2, (scaledHeight - edgeLength) / 2,
				edgeLength, edgeLength);
		// createScaledBitmap and createBitmap return their input when nothing changes, so each is
		// recycled only when a new bitmap was made.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		if (scaled != square) {
			scaled.recycle();
		}
		return square;
	}

	/** A drawable resource decoded as RGB_565 (half the memory), or null for no resource. */
	public static Drawable openBigDrawable(Context context, int resId) {
		if (resId == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 has no alpha channel, so transparent parts come out opaque.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream in = context.getResources().openRawResource(resId);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * The template cover picture number index as a file, for web pages that show it: the drawable
	 * "template_cover_&lt;index&gt;" (or the default picture when the app has none) written once
	 * into the cache folder.
	 */
	public static File getLocalCover(Context context, String index) {
		File file = new File(new File(context.getCacheDir(), "cover"), "template_cover_" + index + ".png");
		// Written only once. An existing file is returned as it is, even if the drawable has
		// changed since.
		if (!file.exists()) {
			int resId = ResourceUtils.getResourceID(context, "template_cover_" + index, "drawable", R.drawable.pic_default);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			// When decoding fails nothing is written, and the returned file doesn't exist.
			if (bitmap != null) {
				file.getParentFile().mkdirs();
				save(bitmap, file, Bitmap.CompressFormat.PNG);
				bitmap.recycle();
			}
		}
		return file;
	}

	private static int sampleSize(int side, int wanted) {
		int sample = 1;
		if (wanted <= 0) {
			return sample;
		}
		// Doubles while the side, divided once more, still reaches wanted. BitmapFactory rounds
		// sample sizes down to powers of two anyway.
		while (side / (sample * 2) >= wanted) {
			sample *= 2;
		}
		return sample;
	}

	private static boolean save(Bitmap bitmap, File dest) {
		return save(bitmap, dest, Bitmap.CompressFormat.JPEG);
	}

	private static boolean save(Bitmap bitmap, File dest, Bitmap.CompressFormat format) {
		// A bare file name has no parent, and the current folder is then used as it is.
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			return bitmap.compress(format, JPEG_QUALITY, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
