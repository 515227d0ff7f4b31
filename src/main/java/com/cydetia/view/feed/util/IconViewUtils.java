package com.cydetia.view.feed.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.widget.IconView;

/**
 * Helpers for icon views: the select mark of a choice row, and an image scaled to the screen width.
 */
public class IconViewUtils {

	/** A selected row shows a blue check, an unselected one an empty grey circle. */
	public static void setupSelectView(Context context, IconView iconView, boolean selected) {
		if (selected) {
			iconView.setText(R.string.icon_select_yes);
			iconView.setTextColor(context.getResources().getColor(R.color.topbar_blue));
		} else {
			iconView.setText(R.string.icon_select_no);
			iconView.setTextColor(context.getResources().getColor(R.color.color_999999));
		}
	}

	/** A row chosen earlier, which can't be unselected here: a grey check. */
	public static void setupSelectPassedView(Context context, IconView iconView) {
		iconView.setText(R.string.icon_select_yes);
		iconView.setTextColor(context.getResources().getColor(R.color.primary_text_disabled_material_light));
	}

	/** Shows the drawable across the full screen width, with the height that keeps its proportions. */
	public static void setScaledImage(Context context, ImageView imageView, int drawableRes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds, no bitmap is kept. Only outWidth and outHeight are filled, and
		// their ratio is what matters.
		BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
		// CENTER_CROP fills the box. With the matching height set below, nothing is cut as long as
		// the view spans the screen width.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(drawableRes);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// With no layout params, or a resource that can't be decoded (outWidth 0, which would
		// divide by zero), the height is left as it is.
		if (lp != null && options.outWidth > 0) {
			int width = context.getResources().getDisplayMetrics().widthPixels;
			// Example: a 720-pixel screen and a 360×180 image give 720 * 180 / 360 = 360. The
			// multiply comes first so integer division doesn't lose the ratio.
			lp.height = width * options.outHeight / options.outWidth;
			imageView.setLayoutParams(lp);
		}
	}
}
