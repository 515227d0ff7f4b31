package com.cydetia.view.other.cache;

import android.content.Context;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.model.oauth.AccessToken;
import com.cydetia.view.other.context.GlobalApplication;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's cache of the signed-in state (token, person, community) and of the values screens keep
 * for it. Everything lives in {@link CacheAppData} under the key it is given (the token under
 * "access_token", where the HTTP layer reads it). The keys written here are remembered, so that
 * {@link #clear(ClearType)} can remove them again.
 */
public class DJCacheUtil {

	/** What {@link #clear(ClearType)} removes. */
	public enum ClearType {
		/** The signed-in person: token and person data; the chosen community stays. */
		ClearTypeCurrent,
		/** Everything kept through this class but the community's name. */
		ClearTypeAll,
		/** An experience (trial) session: its token, person and community. */
		ClearTypeExperienced
	}

	public static final String KEY_TOKEN = "access_token";
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	public static final String KEY_TOKEN_TYPE = "token_type";
	public static final String KEY_TOKEN_EXPIRES_AT = "token_expires_at";
	public static final String KEY_PERSON_ID = "personID";
	public static final String KEY_COMMUNITY_ID = "communityID";

	/** The remembered keys, one a line, kept under this key. */
	private static final String KEY_KEYS = "dj_cache_keys";

	/** Keys of the signed-in person. */
	private static final List<String> PERSON_KEYS = Arrays.asList(KEY_TOKEN, KEY_REFRESH_TOKEN,
			KEY_TOKEN_TYPE, KEY_TOKEN_EXPIRES_AT, KEY_PERSON_ID, "personName", "personCard", "personHeader",
			"mobile_phone", "phone_num", "hasCommunity", "UserGroupList", "sub_main_status");

	/** Keys of the chosen community. */
	private static final List<String> COMMUNITY_KEYS = Arrays.asList(KEY_COMMUNITY_ID, "communityName",
			"communityShortChain", "communityLogo", "titleName", "titleImageUrl");

	/**
	 * Every key written through keep, keepInt, keepBoolean or keepLong, in first-written order;
	 * null until init. Its copy under KEY_KEYS lets it outlive a restart.
	 */
	private static Set<String> keys;

	private static Context context() {
		return GlobalApplication.getContext();
	}

	/** Loads the remembered keys; called once when the application starts. */
	public static synchronized void init() {
		keys = new LinkedHashSet<String>();
		String stored = CacheAppData.read(context(), KEY_KEYS);
		if (StringUtil.isNotEmpty(stored)) {
			// Keys are joined with newlines, so a key holding a newline would come back as two
			// keys.
			keys.addAll(Arrays.asList(stored.split("\n")));
		}
	}

	private static synchronized void remember(Context ctx, String key) {
		// Keys kept before init are still recorded.
		if (keys == null) {
			init();
		}
		// The stored list is rewritten only when the key is new.
		if (keys.add(key)) {
			CacheAppData.keep(ctx, KEY_KEYS, join(keys));
		}
	}

	private static String join(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		for (String k : set) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(k);
		}
		return sb.toString();
	}

	// ---- the signed-in state

	/** The current access token, or null. */
	public static String readToken() {
		return CacheAppData.read(context(), KEY_TOKEN);
	}

	/** Keeps a token answer: the access token, refresh token, type and when it expires. */
	public static void keepToken(Context ctx, AccessToken token) {
		if (token == null) {
			return;
		}
		keep(ctx, KEY_TOKEN, token.getAccess_token());
		keep(ctx, KEY_REFRESH_TOKEN, token.getRefresh_token());
		keep(ctx, KEY_TOKEN_TYPE, token.getToken_type());
		if (token.getExpires_in() != null) {
			// expires_in is in seconds and is kept as a wall-clock time in milliseconds: 7200 at
			// 1,000,000 ms gives 8,200,000.
			keep(ctx, KEY_TOKEN_EXPIRES_AT, String.valueOf(System.currentTimeMillis() + token.getExpires_in() * 1000L));
		}
	}

	/** The signed-in person's ID, or null. */
	public static String readPersonID() {
		return CacheAppData.read(context(), KEY_PERSON_ID);
	}

	public static void keepPersonID(Context ctx, String personID) {
		keep(ctx, KEY_PERSON_ID, personID);
	}

	/** The current community's ID, or null. */
	public static String readCommunityID() {
		return CacheAppData.read(context(), KEY_COMMUNITY_ID);
	}

	public static void keepCommunityID(String communityID) {
		keep(context(), KEY_COMMUNITY_ID, communityID);
	}

	/** The person's status in the current community: 0 member (the default), 1 visitor. */
	public static int readStatusInt(Context ctx) {
		// The key is "CStatus_", then the community ID, then the person ID, with nothing between;
		// whoever keeps the status must build it the same way.
		return readInt(ctx, "CStatus_" + readCommunityID() + readPersonID(), 0);
	}

	/** Keeps the card style the person's page last used. */
	public static void keepHeader(String customStyle) {
		keep("personHeader", customStyle);
	}

	// ---- plain values

	/** The string kept under key, or null. */
	public static String read(String key) {
		return CacheAppData.read(context(), key);
	}

	public static void keep(String key, String value) {
		keep(context(), key, value);
	}

	private static void keep(Context ctx, String key, String value) {
		// A null value removes the key instead of storing it; a key remembered earlier stays in
		// the set.
		if (value == null) {
			CacheAppData.remove(ctx, key);
			return;
		}
		remember(ctx, key);
		CacheAppData.keep(ctx, key, value);
	}

	public static void remove(String key) {
		CacheAppData.remove(context(), key);
	}

	public static int readInt(Context ctx, String key, int defValue) {
		return CacheAppData.readInt(ctx, key, defValue);
	}

	public static void keepInt(Context ctx, String key, int value) {
		// Ints and booleans are remembered too, so ClearTypeAll removes them. remove() leaves a
		// key in the remembered set.
		remember(ctx, key);
		CacheAppData.keepInt(ctx, key, value);
	}

	public static boolean readBoolean(Context ctx, String key, boolean defValue) {
		return CacheAppData.readBoolean(ctx, key, defValue);
	}

	public static void keepBoolean(Context ctx, String key, boolean value) {
		remember(ctx, key);
		CacheAppData.keepBoolean(ctx, key, value);
	}

	/** A long kept as text; defValue when there is none or it is no number. */
	public static long readLong(Context ctx, String key, long defValue) {
		try {
			String value = CacheAppData.read(ctx, key);
			// trim allows surrounding whitespace; text such as "12a" or an empty string gives
			// defValue.
			return value == null ? defValue : Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			// a value kept as another type, or not a number
			return defValue;
		}
	}

	public static void keepLong(Context ctx, String key, long value) {
		keep(ctx, key, String.valueOf(value));
	}

	// ---- clearing

	/** Removes what the type names (see {@link ClearType}). */
	public static synchronized void clear(ClearType type) {
		Context ctx = context();
		if (type == null || ctx == null) {
			return;
		}
		switch (type) {
		case ClearTypeCurrent:
			// The community keys stay, so the next sign-in keeps the chosen community.
			removeAll(ctx, PERSON_KEYS);
			break;
		case ClearTypeExperienced:
			removeAll(ctx, PERSON_KEYS);
			removeAll(ctx, COMMUNITY_KEYS);
			break;
		case ClearTypeAll:
			// Loading first means keys written in an earlier run of the app are cleared too.
			if (keys == null) {
				init();
			}
			// the community's name outlives it: the login screen that follows a logout shows it
			String communityName = read("communityName");
			removeAll(ctx, keys);
			// The fixed lists also run, covering their keys even when they are absent from the
			// remembered set.
			removeAll(ctx, PERSON_KEYS);
			removeAll(ctx, COMMUNITY_KEYS);
			// The set and its stored copy are emptied before the name is kept again, so afterwards
			// only communityName is remembered.
			keys.clear();
			CacheAppData.remove(ctx, KEY_KEYS);
			// When no name was kept, null here just removes the key.
			keep(ctx, "communityName", communityName);
			break;
		}
	}

	private static void removeAll(Context ctx, Iterable<String> list) {
		for (String key : list) {
			CacheAppData.remove(ctx, key);
		}
	}
}
