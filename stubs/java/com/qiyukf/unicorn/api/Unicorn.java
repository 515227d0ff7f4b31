// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): the SDK entry, without a chat UI.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.unicorn.api.pop.POPManager;
import com.qiyukf.unicorn.api.pop.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer-service entry: keeps the options and the signed-in user, and opening a service
 * opens or updates that shop's session in POPManager. No chat screen is shown.
 */
public final class Unicorn {

	private static YSFOptions sOptions;
	private static UnicornImageLoader sImageLoader;
	private static YSFUserInfo sUserInfo;
	private static boolean sInited;
	private static final List<UnreadCountChangeListener> sUnreadListeners = new ArrayList<UnreadCountChangeListener>();

	private Unicorn() {
	}

	public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
		sOptions = options;
		sImageLoader = imageLoader;
		sInited = true;
		return true;
	}

	public static boolean isServiceAvailable() {
		return sInited;
	}

	/**
	 * Opens the session of the source's shop, or brings it up to date; its content is the source's
	 * title (else the given title). A source without shop id is the default service, session "-1".
	 */
	public static void openServiceActivity(Context context, String title, ConsultSource source) {
		if (!sInited) {
			return;
		}
		String shopId = TextUtils.isEmpty(source.shopId) ? "-1" : source.shopId;
		POPManager.openSession(shopId, source.sourceTitle != null ? source.sourceTitle : title);
	}

	/** Signs a user in; null signs out. Sessions belong to the user: a change of user drops them. */
	public static boolean setUserInfo(YSFUserInfo userInfo) {
		String before = sUserInfo == null ? null : sUserInfo.userId;
		sUserInfo = userInfo;
		if (before != null && (userInfo == null || !before.equals(userInfo.userId))) {
			for (Session session : POPManager.getSessionList()) {
				POPManager.deleteSession(session.getContactId(), true);
			}
		}
		return true;
	}

	/** Unread messages over all sessions. */
	public static int getUnreadCount() {
		int count = 0;
		for (Session session : POPManager.getSessionList()) {
			count += session.getUnreadCount();
		}
		return count;
	}

	public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
		synchronized (sUnreadListeners) {
			if (add) {
				sUnreadListeners.add(listener);
			} else {
				sUnreadListeners.remove(listener);
			}
		}
	}
}
