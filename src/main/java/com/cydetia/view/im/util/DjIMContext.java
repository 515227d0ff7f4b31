package com.cydetia.view.im.util;

import android.content.Context;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.other.cache.DJCacheUtil;

import io.rong.imkit.RongIM;

/**
 * The app's IM context: the application context for the IM helpers, and the callback of the last
 * location request from a chat. Set up once at start, when it also connects a signed-in person.
 */
public class DjIMContext {

	/**
	 * Set by init. getInstance returns null until then.
	 */
	private static DjIMContext mDjIMContext;

	public Context mContext;

	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

	private DjIMContext(Context context) {
		mContext = context;
	}

	public static void init(Context context) {
		// Only the first call counts. Later calls keep the first context and connect nothing.
		if (mDjIMContext == null) {
			mDjIMContext = new DjIMContext(context);
			// A person still signed in from the last run is connected again.
			if (StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
				ConnectRongUtils.getTheIMToken(context);
			}
		}
	}

	public static DjIMContext getInstance() {
		return mDjIMContext;
	}

	/** Keeps the callback that the location picked for the chat is handed to. */
	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		// Replaces any earlier callback, so only the last one is kept.
		mLastLocationCallback = lastLocationCallback;
	}
}
