package com.cydetia.view.other.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.ui.SigninActivity;
import com.cydetia.view.feed.model.TopicPreset;
import com.cydetia.view.feed.ui.NewActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.ui.CommonActivity;

import java.io.File;
import java.util.Locale;

/**
 * The app's router: opens the page of a menu code in CommonActivity, a screen by its class, the
 * sign-in and new-feed screens, the community template list, and mail, phone or a file in
 * another app.
 */
public class IntentUtil {

	/** Opens the page of a menu code in CommonActivity; data (may be null) carries "presetMenu" and "from". */
	public static void openIntent(Context context, Intent data, String code) {
		// The caller's Intent is reused, so extras already on it, such as "presetMenu" and "from",
		// reach CommonActivity. setClass replaces any component the Intent already named.
		Intent intent = data == null ? new Intent() : data;
		intent.setClass(context, CommonActivity.class);
		intent.putExtra("code", code);
		start(context, intent);
	}

	/**
	 * Same as the three-argument form, with no extras besides "code".
	 */
	public static void openIntent(Context context, String code) {
		openIntent(context, null, code);
	}

	public static void openIntent(Context context, Class<?> activity) {
		start(context, new Intent(context, activity));
	}

	/** 签到 */
	public static void openSignIN(Context context, PresetMenu presetMenu) {
		Intent intent = new Intent(context, SigninActivity.class);
		intent.putExtra("presetMenu", presetMenu);
		start(context, intent);
	}

	/** Opens the new-feed screen on a topic, in the topic's business page when it has one. */
	public static void openNewIntent(Context context, TopicPreset topicPreset) {
		Intent intent = new Intent(context, NewActivity.class);
		intent.putExtra("topicPreset", topicPreset);
		// topicPreset must not be null, since it is read here.
		intent.putExtra("subMainPageCompanyID", topicPreset.getSubMainPageCompanyID());
		start(context, intent);
	}

	/** Opens the community template list (the web page) in WebActivity with the given category. */
	public static void openTemplateList(Context context, int category) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("web_url", Configuration.getWebUrl(context, R.string.main_template_list_path));
		start(context, intent);
	}

	public static void mailToSomeOne(Context context, String chooserTitle, String to, String subject, String body) {
		// Only apps that handle mailto: answer ACTION_SENDTO, so the chooser lists mail apps only.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(context, Intent.createChooser(intent, chooserTitle));
	}

	/** Opens the dialler on the number. */
	public static void telToSomeOne(Context context, String phone) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/** Opens the file in an app that can view its type; false when the file or such an app is missing. */
	public static boolean openFileByOtherApp(Context context, String path) {
		// A null path or a missing file gives false without starting anything.
		if (path == null || !new File(path).exists()) {
			return false;
		}
		Uri uri = Uri.fromFile(new File(path));
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		// MimeTypeMap lookups are case-sensitive with lower-case extensions. Locale.US keeps the
		// lower-casing the same in every device locale, so "PDF" finds "pdf".
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		// startActivity throws ActivityNotFoundException when no app matches. This check returns
		// false instead.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		start(context, intent);
		return true;
	}

	private static void start(Context context, Intent intent) {
		// A non-Activity context, such as the application or a service, can only start an activity
		// in a new task. Without the flag, startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
