package com.cydetia.view.main.service;

import android.content.Context;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.community.MCommunity;
import com.cydetia.view.main.provider.MainHttpProvider;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.push.MPushMessageUtil;
import com.cydetia.view.other.util.ObjUtil;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * The main screen's server calls, each run in the background: the community config (kept in
 * ConfigManager and DJCacheUtil), the person's notifications (kept by MPushMessageUtil) and a
 * business page's member status.
 */
public class MainService extends BaseService {

	public MainService(Context context) {
		super(context);
	}

	/**
	 * Loads the config of the community (of the person's first one when communityID is null),
	 * which becomes the current community, and keeps it, its bottom tabs and the person's status
	 * there; the callback gets it (null on a refusal).
	 */
	public void loadConfig(final String communityID, DataCallbackHandler<Void, Void, MainHttpProvider.CommunityConfig> callback) {
		new MAsyncTask<Void, Void, MainHttpProvider.CommunityConfig>(callback) {
			@Override
			protected MainHttpProvider.CommunityConfig doBackground(Void... params) {
				MainHttpProvider.CommunityConfig config = new MainHttpProvider(mContext).loadConfig(communityID);
				// A refused config returns before anything is cached.
				if (config == null) {
					return null;
				}
				// complate is never null here, because it is parsed from a non-null content
				// object.
				MCommunity community = config.complate.getCommunity();
				if (community != null) {
					DJCacheUtil.keepCommunityID(community.getcID());
					DJCacheUtil.keep("communityName", community.getcName());
					// status 0: a member; anything else: a visitor
					boolean member = Integer.valueOf(0).equals(community.getStatus());
					// The key has no separator. For example, community "12" and person "34" give
					// "CStatus_1234". Only 0 or 1 is stored.
					DJCacheUtil.keepInt(mContext, "CStatus_" + community.getcID() + DJCacheUtil.readPersonID(), member ? 0 : 1);
					if (member) {
						// Only ever set to true here; a visitor status does not clear it.
						DJCacheUtil.keepBoolean(mContext, "hasCommunity", true);
					}
				}
				// The config and bottoms are kept even when the reply names no community.
				ConfigManager.keepConfig(mContext, config.complate);
				ConfigManager.keepBottoms(mContext, config.bottoms);
				// the portal and the Me page read the menus by ID from the local table
				ProviderFactory.getTopicReceiveProviderDB(mContext).savePresetMenus(
						community != null ? community.getcID() : communityID, ObjUtil.convertPresetMenuMiniToLocal(config.all()));
				return config;
			}
		}.execute();
	}

	/** Fetches the person's new notifications and keeps each; the callback gets how many came. */
	public void loadNotifications(DataCallbackHandler<Void, Void, Integer> callback) {
		new MAsyncTask<Void, Void, Integer>(callback) {
			@Override
			protected Integer doBackground(Void... params) {
				List<JsonObject> list = new MainHttpProvider(mContext).loadNotifications();
				if (list == null) {
					// A failed request reports 0, the same as a reply with no notifications.
					return 0;
				}
				for (JsonObject notification : list) {
					MPushMessageUtil.keepMessage(mContext, notification);
				}
				// The count is of notifications received, not of those keepMessage actually kept.
				return list.size();
			}
		}.execute();
	}

	/** The person's status in a business page, as a map holding "pcStatus". */
	@SuppressWarnings("rawtypes")
	public void loadSubStatus(final String subMainPageCompanyID, DataCallbackHandler<Void, Void, Map> callback) {
		new MAsyncTask<Void, Void, Map>(callback) {
			@Override
			protected Map doBackground(Void... params) {
				return new MainHttpProvider(mContext).loadSubStatus(subMainPageCompanyID);
			}
		}.execute();
	}
}
