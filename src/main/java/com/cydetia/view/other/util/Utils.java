package com.cydetia.view.other.util;

import android.content.Context;
import android.net.Uri;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.community.MCommunity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;

/**
 * Small helpers of the screens: URL parameters, the join form of a community, level crowns.
 */
public class Utils {

	/** The URL without the query parameter name (every occurrence). */
	public static String removeUrlParam(String url, String name) {
		if (url == null || name == null) {
			return url;
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return url;
		}
		String fragment = "";
		String query = url.substring(q + 1);
		// The fragment is split off first, so "?a=1#top" keeps "#top" and "a=1" still matches.
		int hash = query.indexOf('#');
		if (hash >= 0) {
			fragment = query.substring(hash);
			query = query.substring(0, hash);
		}
		StringBuilder kept = new StringBuilder();
		for (String pair : query.split("&")) {
			// This drops "name" alone or "name=…" but not "name2=…", and empty pairs from "&&".
			// The name is compared as is, not decoded.
			if (pair.length() == 0 || pair.equals(name) || pair.startsWith(name + "=")) {
				continue;
			}
			if (kept.length() > 0) {
				kept.append('&');
			}
			kept.append(pair);
		}
		// When no pair remains, the "?" goes too: ("x?a=1", "a") gives "x".
		return url.substring(0, q) + (kept.length() > 0 ? "?" + kept : "") + fragment;
	}

	/** The form a person fills in to join the community. */
	public static String getAddClectFormUrl(Context context, MCommunity community) {
		StringBuilder sb = new StringBuilder(Configuration.getFormShowUrl(context));
		// The ID is escaped for the query. A null community sends an empty companyID.
		sb.append("?companyID=").append(Uri.encode(community != null ? community.getcID() : ""));
		String token = DJCacheUtil.readToken();
		// access_token is added only when a token is stored.
		if (StringUtil.isNotEmpty(token)) {
			sb.append("&access_token=").append(Uri.encode(token));
		}
		return sb.toString();
	}

	/** The crown picture of a member level: 1, 2, or 3 and above. */
	public static int getCrownDrawble(int level) {
		// 0 and negative levels also get the first crown.
		if (level <= 1) {
			return R.drawable.icon_crown1;
		}
		if (level == 2) {
			return R.drawable.icon_crown2;
		}
		return R.drawable.icon_crown3;
	}
}
