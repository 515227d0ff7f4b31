package com.cydetia.view.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydetia.view.htcd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share platforms of the share sheet, and the picture of the message being shared.
 */
public class ShareManager {

	/** WeChat chat and WeChat moments. */
	public static final int PLATFORM_WX_SESSION = 1;
	public static final int PLATFORM_WX_TIMELINE = 2;

	/** The page menu items that allow each platform. */
	private static final String MENU_WX_SESSION = "menuItem:share:appMessage";
	private static final String MENU_WX_TIMELINE = "menuItem:share:timeline";

	/** The picture (thumbnail) of the message being shared, handed over by ShareUtils. */
	public static Bitmap bitmap;

	/** The platforms, all of them without a page menu list, else those the list names. */
	public static List<PlatForm> getPlatforms(Context context, String[] optMenus) {
		// A null list shows every platform. An empty array shows none.
		List<String> menus = optMenus == null ? null : Arrays.asList(optMenus);
		List<PlatForm> platforms = new ArrayList<PlatForm>();
		if (menus == null || menus.contains(MENU_WX_SESSION)) {
			// Both WeChat entries use the same circle colour.
			platforms.add(new PlatForm("icon_share_wx_session", R.color.color_share_wechat,
					context.getString(R.string.share_wx_session), PLATFORM_WX_SESSION));
		}
		if (menus == null || menus.contains(MENU_WX_TIMELINE)) {
			platforms.add(new PlatForm("icon_share_wx_timeline", R.color.color_share_wechat,
					context.getString(R.string.share_wx_timeline), PLATFORM_WX_TIMELINE));
		}
		return platforms;
	}
}
