package com.cydetia.view.main.util;

import android.content.Context;
import android.net.Uri;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.BaseConfiguration;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.io.File;
import java.util.Map;

/**
 * The app's settings: feature switches and codes read from string resources, the URLs of the
 * server (all built on server_url through {@link BaseConfiguration}) and the experience (trial)
 * state of the signed-in session.
 */
public class Configuration {

	/** Whether the session is an experience (trial) one, and which kind. */
	public enum ExpState {
		/** A normal session. */
		ExpStateNo,
		/** An experience in a formal community. */
		ExpStateFormal,
		/** An experience in a template (demo) community. */
		ExpStateTemplate
	}

	private static final String KEY_MISEXP = "MISEXP";

	// ---- switches and codes

	/** The switch held by the string resource: "true" or "false". */
	public static boolean isSupport(Context context, int res) {
		// Surrounding spaces are ignored. Anything but "true", in any case, is false.
		return Boolean.parseBoolean(context.getResources().getString(res).trim());
	}

	/** A switch of the customised build, held like {@link #isSupport}. */
	public static boolean isCustomizationSupport(Context context, int res) {
		return isSupport(context, res);
	}

	/** Whether this is a customised build (some generic entries are hidden then). */
	public static boolean isCustomization(Context context) {
		return isSupport(context, R.string.customization_switch);
	}

	/** Whether the user may switch between communities. */
	public static boolean isCanShowSwitchCommunity(Context context) {
		return isSupport(context, R.string.switch_community_switch);
	}

	/** A code held by a string resource (the app code, ...), trimmed. */
	public static String getAppCode(Context context, int res) {
		return context.getResources().getString(res).trim();
	}

	/** The WeChat app ID. */
	public static String getWeChat(Context context) {
		return getAppCode(context, R.string.wechat_app_id);
	}

	/** The order of the intro: "GuideThanVideo" or "VideoThanGuide". */
	public static String getIntroSort(Context context) {
		return getAppCode(context, R.string.intro_sort);
	}

	// ---- experience state

	/** The experience state kept for this session; {@link ExpState#ExpStateNo} when none is kept. */
	public static ExpState getMISEXP(Context context) {
		String state = CacheAppData.read(context, KEY_MISEXP);
		if (StringUtil.isNotEmpty(state)) {
			try {
				// valueOf is case-sensitive and expects the names setMISEXP stores; an empty or
				// unknown value reads as ExpStateNo.
				return ExpState.valueOf(state);
			} catch (IllegalArgumentException e) {
				// an unknown value counts as none
			}
		}
		return ExpState.ExpStateNo;
	}

	public static void setMISEXP(Context context, ExpState state) {
		// Null and ExpStateNo both remove the entry, so either reads back as ExpStateNo.
		if (state == null || state == ExpState.ExpStateNo) {
			CacheAppData.remove(context, KEY_MISEXP);
		} else {
			CacheAppData.keep(context, KEY_MISEXP, state.name());
		}
	}

	// ---- URLs

	/** The server's base URL, without a trailing "/". */
	public static String getWebHost(Context context) {
		return BaseConfiguration.getWebHost(context);
	}

	/** The web page whose path the string resource holds. */
	public static String getWebUrl(Context context, int res) {
		return BaseConfiguration.getUrl(context, res);
	}

	/** The API endpoint whose path the string resource holds. */
	public static String getMobileUrl(Context context, int res) {
		// Same call as getWebUrl; the two differ only in the kind of path their callers pass.
		return BaseConfiguration.getUrl(context, res);
	}

	/** The OAuth token endpoint. */
	public static String getAuthHost(Context context) {
		return getMobileUrl(context, R.string.oauth_token_path);
	}

	public static String getRegVcodeSend(Context context) {
		return getMobileUrl(context, R.string.vcode_send_path);
	}

	public static String getRegVcode(Context context) {
		return getMobileUrl(context, R.string.vcode_check_path);
	}

	public static String getSetGestureUrl(Context context) {
		return getMobileUrl(context, R.string.gesture_set_path);
	}

	public static String getGestureValidateUrl(Context context) {
		return getMobileUrl(context, R.string.gesture_validate_path);
	}

	public static String getGestureStatus(Context context) {
		return getMobileUrl(context, R.string.gesture_status_path);
	}

	public static String gestureClearUrl(Context context) {
		return getMobileUrl(context, R.string.gesture_clear_path);
	}

	public static String gestureOpenUrl(Context context) {
		return getMobileUrl(context, R.string.gesture_open_path);
	}

	public static String getCurrentPersonPhoneNumber(Context context) {
		return getMobileUrl(context, R.string.person_phone_path);
	}

	public static String getInformationFormUrl(Context context) {
		return getMobileUrl(context, R.string.information_form_path);
	}

	/** The page of a rich (web) feed; callers append "&..." parameters. */
	public static String getRichFeedDetailUrl(Context context, String feedID, String communityID) {
		// For feed "a b" with a token: "...?feedID=a%20b&companyID=...&access_token=...". Without
		// a token the URL ends at companyID.
		return getWebUrl(context, R.string.rich_feed_detail_path) + "?feedID=" + encode(feedID) + "&companyID="
				+ encode(communityID) + tokenParam();
	}

	/** The page that shows the object of a preset menu (its code) with the given parameters. */
	public static String getShowUrl(Context context, String code, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(getWebUrl(context, R.string.show_path));
		// Order: code, then each given parameter, then companyID and the token last. With code "x"
		// and {k=v} the query starts "?code=x&k=v&companyID=". A null value gives an empty one,
		// such as "k=".
		sb.append("?code=").append(encode(code));
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			}
		}
		sb.append("&companyID=").append(encode(DJCacheUtil.readCommunityID())).append(tokenParam());
		return sb.toString();
	}

	/** The page listing the community categories; callers append "name=value" parameters. */
	public static String getCategoryListUrl(Context context) {
		// Ends with "?" so callers append their first parameter directly.
		return getWebUrl(context, R.string.category_list_path) + "?";
	}

	/** The address of the form pages ("form show"). */
	public static String getFormShowUrl(Context context) {
		return getWebUrl(context, R.string.form_show);
	}

	/** The page showing the answers the current person gave to a form of the community. */
	public static String getQueryInformationUrl(Context context, String formID) {
		return getWebUrl(context, R.string.form_query_path) + "?formID=" + encode(formID) + "&personID="
				+ encode(DJCacheUtil.readPersonID()) + "&companyID=" + encode(DJCacheUtil.readCommunityID()) + tokenParam();
	}

	/** The answers page of a fixed form, for every community of the person (app code 093). */
	public static String getQueryInformationUrl093(Context context, String formID) {
		// Carries no companyID, so the page is not limited to the current community.
		return getWebUrl(context, R.string.form_query_path) + "?formID=" + encode(formID) + "&personID="
				+ encode(DJCacheUtil.readPersonID()) + tokenParam();
	}

	/** The form that collects a person's information for the current community. */
	public static String getClectFormUrl(Context context, String formID) {
		return getFormShowUrl(context) + "?formID=" + encode(formID) + "&companyID="
				+ encode(DJCacheUtil.readCommunityID()) + tokenParam();
	}

	/** The page where a person edits their details. */
	public static String getPersonDetailUrl(Context context, String personID) {
		return getWebUrl(context, R.string.person_detail_path) + "?personID=" + encode(personID) + "&companyID="
				+ encode(DJCacheUtil.readCommunityID()) + tokenParam();
	}

	/** Where the person's page layout ("personal source") of the current community is kept. */
	public static String getPersonalSourceFilePath(Context context) {
		// The directory is made on demand; the file is not. Community "c1" and person "p1" give
		// "personal/source_c1_p1.json"; a null ID is written as "null".
		File dir = new File(context.getFilesDir(), "personal");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "source_" + DJCacheUtil.readCommunityID() + "_" + DJCacheUtil.readPersonID() + ".json")
				.getAbsolutePath();
	}

	private static String tokenParam() {
		String token = DJCacheUtil.readToken();
		// Without a token the parameter is left out entirely, not sent empty.
		return StringUtil.isNotEmpty(token) ? "&access_token=" + encode(token) : "";
	}

	private static String encode(String value) {
		// Null becomes an empty value. Uri.encode encodes everything but letters, digits and
		// "_-!.~'()*", so a space becomes %20.
		return value == null ? "" : Uri.encode(value);
	}
}
