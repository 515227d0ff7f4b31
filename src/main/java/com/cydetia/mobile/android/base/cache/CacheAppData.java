/*
 * Stores and reads string, int and boolean values by key in one private SharedPreferences file,
 * which prefs opens on each call. Every write uses commit, which is synchronous, so the value is
 * on disk when the method returns and a read right after sees it.
 */
package com.cydetia.mobile.android.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value cache of the app, kept in SharedPreferences.
 */
public class CacheAppData {

	private static final String PREFS_NAME = "cydetia_cache";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void keep(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The stored string, or null. */
	public static String read(Context context, String key) {
		// A key never stored, or removed, gives null; a key stored as an int or boolean makes
		// getString throw ClassCastException.
		return prefs(context).getString(key, null);
	}

	public static void keepInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int readInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void keepBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean readBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
