package com.cydetia.view.im.util;

import android.content.Context;
import android.content.Intent;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.context.GlobalApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The RongCloud connection of the current person: fetches the person's IM token from the server and
 * connects with it, disconnects, and tells the app when another device took the session.
 */
public class ConnectRongUtils {

	/** Broadcast (within the app) when the IM session was taken over by another device. */
	public static final String ACTION_KICKED_OFFLINE = "com.cydetia.view.im.KICKED_OFFLINE";

	private static final String TAG = "ConnectRongUtils";

	/** Gets the current person's IM token from the server, then connects RongIM with it. */
	public static void getTheIMToken(Context context) {
		// Asynchronous: this returns at once, and the connect happens in the callback.
		ServiceFactory.getMIMInfoService(context).getIMToken(new DataCallbackHandler<Void, Void, String>() {
			@Override
			public void onSuccess(String token) {
				// An empty token means no connect attempt and nothing logged.
				if (StringUtil.isEmpty(token)) {
					return;
				}
				// Every outcome of the connect is only logged. Nothing here retries.
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String userId) {
						Logger.D(TAG, "IM connected as " + userId);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Logger.E(TAG, "IM connect failed: " + errorCode);
					}

					@Override
					public void onTokenIncorrect() {
						// A refused token is not fetched again here. Only a later call to
						// getTheIMToken gets a new one.
						Logger.E(TAG, "IM token refused");
					}
				});
			}

			@Override
			public void onError(AppException e) {
				Logger.E(TAG, "no IM token", e);
			}
		});
	}

	/** Tells the app that the IM session was taken over by another device. */
	public static void kickdeBroadcast(Context context) {
		Intent intent = new Intent(ACTION_KICKED_OFFLINE);
		// The package restricts delivery to receivers of this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Ends the IM connection (log out). */
	public static void disconectRong(Context context) {
		RongIM.getInstance().disconnect();
	}

	/** Whether group chats are offered (switch im_group_chat_switch). */
	public static boolean isGroupChatEnable(Context context) {
		return Configuration.isSupport(context, R.string.im_group_chat_switch);
	}

	/** The IM id of the customer service (string rong_customer_service_id). */
	public static String getCustomerServiceID() {
		// Read through the application context, so it works without an Activity.
		return GlobalApplication.getContext().getString(R.string.rong_customer_service_id);
	}
}
