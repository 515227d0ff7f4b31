package com.cydetia.view.test;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Pictures for tests that decode them (needs @GraphicsMode(NATIVE)): a QR code of a text, or a plain colour. */
public class QrPicture {

	/** Writes a PNG of the QR code of the text (black on white, with a quiet zone). */
	public static File write(File file, String text) throws Exception {
		// The matrix may come out larger than 300 x 300 when the code needs it, so the bitmap
		// takes the matrix's own size.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return save(bitmap, file);
	}

	/** Writes a PNG of one colour, holding no code. */
	public static File plain(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(63, 143, 210));
		return save(bitmap, file);
	}

	private static File save(Bitmap bitmap, File file) throws Exception {
		// file must have a parent directory; getParentFile() gives null for a bare name.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless and ignores the quality, so the modules stay exactly black and
			// white.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
