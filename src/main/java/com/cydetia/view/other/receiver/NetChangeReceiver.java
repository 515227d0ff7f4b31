/*
 * Asks ConnectRongUtils.getTheIMToken for an IM token after this broadcast arrives, but only when
 * the im_switch setting is on, the network is active and a login token is cached.
 */
package com.cydetia.view.other.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.tools.NetworkUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;

public class NetChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Configuration.isSupport(context, R.string.im_switch)) {
			if (NetworkUtil.checkNetActive(context)) {
				// An empty cached token means no user is logged in, so no IM reconnect is tried.
				if (!StringUtil.isEmpty(DJCacheUtil.readToken())) {
					ConnectRongUtils.getTheIMToken(context);
				}
			}
		}
	}
}
