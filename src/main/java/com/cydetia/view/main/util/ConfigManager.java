package com.cydetia.view.main.util;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.mobile.esn.model.topic.MPresetMenuMini;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The configuration of the current community as the server gave it: the complete community
 * configuration and the bottom (preset) menus. Both are kept in the cache per community; the
 * bottom menus are also held in {@link #bottoms}, which sign-out empties.
 */
public class ConfigManager {

	private static final String KEY_CONFIG = "CommunityConfig_";
	private static final String KEY_BOTTOMS = "CommunityBottoms_";

	/** The bottom menus of the current community once read or kept; null forces a new read. */
	public static List<MPresetMenuMini> bottoms;

	/** The community of {@link #bottoms}. */
	private static String bottomsCommunityID;

	/** The kept configuration of the current community, or null. */
	public static MCommunityComplate readConfig(Context context) {
		String json = CacheAppData.read(context, KEY_CONFIG + DJCacheUtil.readCommunityID());
		try {
			// A missing or unparsable entry yields null rather than an exception.
			return JSONUtil.parseJSON(json, MCommunityComplate.class);
		} catch (RuntimeException e) {
			// a damaged entry counts as none
			return null;
		}
	}

	/** Keeps the configuration of the current community. */
	public static void keepConfig(Context context, MCommunityComplate config) {
		String key = KEY_CONFIG + DJCacheUtil.readCommunityID();
		if (config == null) {
			CacheAppData.remove(context, key);
		} else {
			CacheAppData.keep(context, key, JSONUtil.toJSON(config));
		}
	}

	/** The bottom menus of the current community, or null when none are kept. */
	public static synchronized List<MPresetMenuMini> readBottoms(Context context) {
		String communityID = DJCacheUtil.readCommunityID();
		// The held menus serve only the community they were read for. With no community ID the
		// cache is always read, under "CommunityBottoms_null".
		if (bottoms != null && communityID != null && communityID.equals(bottomsCommunityID)) {
			return bottoms;
		}
		String json = CacheAppData.read(context, KEY_BOTTOMS + communityID);
		try {
			// The menus and their community are set together; both bottoms methods share the class
			// lock so they stay paired. After a failed parse bottoms is null, so the next call
			// reads again.
			bottoms = JSONUtil.parseJSON(json, new TypeToken<List<MPresetMenuMini>>() {
			}.getType());
		} catch (RuntimeException e) {
			bottoms = null;
		}
		bottomsCommunityID = communityID;
		return bottoms;
	}

	/** Keeps the bottom menus of the current community. */
	public static synchronized void keepBottoms(Context context, List<MPresetMenuMini> menus) {
		String communityID = DJCacheUtil.readCommunityID();
		if (menus == null) {
			CacheAppData.remove(context, KEY_BOTTOMS + communityID);
		} else {
			CacheAppData.keep(context, KEY_BOTTOMS + communityID, JSONUtil.toJSON(menus));
		}
		// With null, both the held menus and the cache entry go, so the next read also gives null.
		bottoms = menus;
		bottomsCommunityID = communityID;
	}
}
