package com.cydetia.view.other.util;

import android.content.Context;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;

/**
 * Resources looked up by name at run time.
 */
public class ResourceUtils {

	/** The ID of the resource with this name and type ("raw", "drawable", ...), or defValue. */
	public static int getResourceID(Context context, String name, String type, int defValue) {
		// getIdentifier returns 0 when no resource has that name and type. 0 is never a valid ID,
		// so it means "not found".
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return id != 0 ? id : defValue;
	}

	/**
	 * The icon-font glyph of a topic's icon: the string resource the icon names, the icon itself
	 * when it is a glyph already, else the default topic glyph.
	 */
	public static String getBlogIcon(Context context, String icon) {
		if (StringUtil.isNotBlank(icon)) {
			// Trimmed, so " icon_topic " still finds its resource.
			int id = getResourceID(context, icon.trim(), "string", 0);
			if (id != 0) {
				return context.getString(id);
			}
			// Text of one or two chars that names no resource is shown as the glyph itself. Longer
			// text falls back to the default glyph.
			if (icon.trim().length() <= 2) {
				return icon.trim();
			}
		}
		return context.getString(R.string.icon_topic_default);
	}
}
