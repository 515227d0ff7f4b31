package com.cydetia.view.other.component.push;

import android.content.Context;
import android.content.Intent;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.view.main.model.NotificationBean;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.db.NotificationDao;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Brings the person's notifications from the server while signed in: startPush (the main screen
 * calls it each time it comes to the front) fetches them, until stopPush at sign-out. Each one is
 * kept in NotificationDao (a level-up notice is cached for the main screen instead), then the
 * "notification" broadcast tells the screens.
 */
public class MPushMessageUtil {

	/** Subtype of the type-1 notice that a person reached a new level. */
	public static final int SUB_TYPE_PERSON_UPGRADE = 71;

	/**
	 * Set by startPush and cleared by stopPush. fetch asks the server only while it is set.
	 */
	private static boolean pushing;

	public static void startPush(Context context) {
		pushing = true;
		fetch(context);
	}

	public static void stopPush(Context context) {
		pushing = false;
	}

	/** While pushing, fetches the waiting notifications now and broadcasts "notification" when some came. */
	public static void fetch(final Context context) {
		// Without a stored token there is no signed-in person, so nothing is requested.
		if (!pushing || StringUtil.isEmpty(DJCacheUtil.readToken())) {
			return;
		}
		ServiceFactory.getMainService(context).loadNotifications(new DataCallbackHandler<Void, Void, Integer>() {
			@Override
			public void onSuccess(Integer count) {
				// A null or zero count sends no broadcast, so screens refresh only when something
				// new arrived.
				if (count != null && count > 0) {
					Intent intent = new Intent();
					intent.setAction("notification");
					context.sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * Keeps one notification as the server sent it: a level-up notice under
	 * personID_communityID_PersonUpgrade (read by PersonUpgradeActivity), any other in the DB.
	 */
	public static void keepMessage(Context context, JsonObject message) {
		String personID = DJCacheUtil.readPersonID();
		String communityID = text(message, "communityID");
		if (StringUtil.isEmpty(communityID)) {
			// A message without a communityID belongs to the current community.
			communityID = DJCacheUtil.readCommunityID();
		}
		// text() turns a JSON number into its text, so subtype 71 matches whether the server sends
		// 71 or "71".
		if ("1".equals(text(message, "notificationType"))
				&& String.valueOf(SUB_TYPE_PERSON_UPGRADE).equals(text(message, "subNotificationType"))) {
			DJCacheUtil.keep(StringUtil.makeupStringWithUnderline(personID, communityID, "PersonUpgrade"), message.toString());
			return;
		}
		NotificationBean bean = new NotificationBean();
		// Any category other than "1", including a missing one, is stored as type 0.
		bean.notificationType = "1".equals(text(message, "category")) ? 1 : 0;
		bean.notificationID = text(message, "notificationID");
		bean.notificationJson = message.toString();
		new NotificationDao(context).insertNotification(personID, communityID, bean);
	}

	/**
	 * Null when the field is absent or is JSON null.
	 */
	private static String text(JsonObject message, String name) {
		JsonElement e = message.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
