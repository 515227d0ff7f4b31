package com.cydetia.view.other.component.skin;

import android.content.Context;
import android.graphics.Color;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.context.GlobalApplication;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme of the current community: named colours ("titleColor", "titleBackGroundColor",
 * "themeTitleColor", "themeIconColor", "backgroundColor", as "#RRGGBB" or "#AARRGGBB") and other
 * properties ("titleBackGroundOpacity", "backgroundImage", "backgroudStyle"). Each community's theme
 * is kept in the cache; a colour the theme lacks falls back to the given colour resource, except the
 * title bar's, which is topbar_blue.
 */
public class ThemeEngine {

	private static final String KEY_PREFIX = "Theme_";

	private static ThemeEngine instance;

	/** The community whose theme is loaded, and that theme. */
	private String loadedCommunityID;
	/**
	 * Never null. Replaced as a whole when another community or theme comes.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	private ThemeEngine() {
	}

	/**
	 * One engine for the app, so every screen sees the same loaded theme.
	 */
	public static synchronized ThemeEngine getInstance() {
		if (instance == null) {
			instance = new ThemeEngine();
		}
		return instance;
	}

	/** The theme colour under key, else the colour resource defColorRes. */
	public int getColor(String key, int defColorRes) {
		String value = getProperties(key);
		// Only a missing or blank title colour falls back to topbar_blue. Other keys use
		// defColorRes.
		if (StringUtil.isBlank(value) && "titleBackGroundColor".equals(key)) {
			// every theme has a title bar: the app's own colour unless the community gives one
			defColorRes = R.color.topbar_blue;
		}
		if (StringUtil.isNotBlank(value)) {
			try {
				// Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a few colour names. Anything
				// else throws IllegalArgumentException.
				return Color.parseColor(value.trim());
			} catch (IllegalArgumentException e) {
				// not a colour: use the default
			}
		}
		return context().getResources().getColor(defColorRes);
	}

	/** The theme property under key, or null. */
	public synchronized String getProperties(String key) {
		load();
		return properties.get(key);
	}

	/** Keeps the theme of a community; it applies at once when that is the current community. */
	public synchronized void keepTheme(Context context, String communityID, Map<String, String> theme) {
		// Kept as a copy, so later changes to the caller's map do not reach the theme. A null
		// theme is kept as an empty one.
		Map<String, String> copy = theme != null ? new HashMap<String, String>(theme) : new HashMap<String, String>();
		CacheAppData.keep(context, KEY_PREFIX + communityID, JSONUtil.toJSON(copy));
		// Another community's theme waits in the cache until load switches to that community.
		if (communityID != null && communityID.equals(loadedCommunityID)) {
			properties = copy;
		}
	}

	/** Loads the current community's theme when the community changed since the last load. */
	private void load() {
		String communityID = DJCacheUtil.readCommunityID();
		// With no current community and nothing loaded yet, the empty theme stays and the cache is
		// not read.
		if (communityID == null ? loadedCommunityID == null && properties != null : communityID.equals(loadedCommunityID)) {
			return;
		}
		loadedCommunityID = communityID;
		properties = new HashMap<String, String>();
		String json = CacheAppData.read(context(), KEY_PREFIX + communityID);
		if (StringUtil.isNotEmpty(json)) {
			Map<String, String> kept = JSONUtil.parseJSON(json, new TypeToken<Map<String, String>>() {
			}.getType());
			if (kept != null) {
				properties.putAll(kept);
			}
		}
	}

	private static Context context() {
		return GlobalApplication.getContext();
	}
}
