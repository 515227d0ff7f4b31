package com.cydetia.view.other.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Drawing views into bitmaps.
 */
public class ViewUtil {

	/**
	 * Draws the view into a new bitmap. A view that was never laid out is measured and laid out
	 * first at its wanted size.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// A view not yet laid out has size 0. UNSPECIFIED lets it take its wanted size before it
		// is drawn.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// createBitmap throws for a 0 size, so the size is at least 1×1. ARGB_8888 uses 4 bytes
		// per pixel, e.g. 1080×1920 ≈ 8 MB.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
