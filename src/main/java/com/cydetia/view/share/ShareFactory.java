/*
 * Maps a platform type to a new WXShare, with the timeline flag false for a WeChat chat and true
 * for WeChat moments. Any other type throws IllegalArgumentException.
 */
package com.cydetia.view.share;

import android.content.Context;

import com.cydetia.view.share.platform.WXShare;

/**
 * Makes the share platform of a type (ShareManager.PLATFORM_*).
 */
public class ShareFactory {

	public static BaseShare getSharePlatform(Context context, int type) {
		switch (type) {
		case ShareManager.PLATFORM_WX_SESSION:
			return new WXShare(context, false);
		case ShareManager.PLATFORM_WX_TIMELINE:
			return new WXShare(context, true);
		default:
			throw new IllegalArgumentException("no share platform " + type);
		}
	}
}
