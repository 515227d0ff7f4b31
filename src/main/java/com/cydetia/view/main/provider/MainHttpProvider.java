package com.cydetia.view.main.provider;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.mobile.esn.model.topic.MPresetMenuMini;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls of the main screen: the community config with its preset menus, the notifications
 * waiting for the person, and the person's member status in a business page.
 */
public class MainHttpProvider extends BaseHttpProvider {

	/** The community config: the community and its settings, its bottom tabs and its other preset menus. */
	public static class CommunityConfig {
		public MCommunityComplate complate;
		public List<MPresetMenuMini> bottoms;
		public List<MPresetMenuMini> menus;

		/** The bottom tabs, then the other menus. */
		public List<MPresetMenuMini> all() {
			List<MPresetMenuMini> all = new ArrayList<MPresetMenuMini>();
			if (bottoms != null) {
				all.addAll(bottoms);
			}
			if (menus != null) {
				all.addAll(menus);
			}
			return all;
		}
	}

	public MainHttpProvider(Context context) {
		super(context);
	}

	/** The config of the community, or of the person's first community when communityID is null; null on a refusal. */
	public CommunityConfig loadConfig(String communityID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.main_community_config), params);
		MReturnData<JsonObject> data = JSONUtil.parseJSON(json, new TypeToken<MReturnData<JsonObject>>() {
		}.getType());
		if (data == null || !data.isSuccess() || data.getContent() == null) {
			return null;
		}
		JsonObject content = data.getContent();
		Gson gson = new Gson();
		Type menuList = new TypeToken<List<MPresetMenuMini>>() {
		}.getType();
		CommunityConfig config = new CommunityConfig();
		config.complate = gson.fromJson(content, MCommunityComplate.class);
		config.bottoms = gson.fromJson(content.get("bottoms"), menuList);
		config.menus = gson.fromJson(content.get("menus"), menuList);
		return config;
	}

	/** The notifications waiting for the person, each as sent (MNotification fields plus notificationID, category, communityID). */
	public List<JsonObject> loadNotifications() {
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.main_notification_list), null);
		MReturnData<List<JsonObject>> data = JSONUtil.parseJSON(json, new TypeToken<MReturnData<List<JsonObject>>>() {
		}.getType());
		return data == null || !data.isSuccess() ? null : data.getContent();
	}

	/** The person's status in a business page ({"pcStatus": "0" member, "1" not a member}), or null. */
	@SuppressWarnings("rawtypes")
	public Map loadSubStatus(String subMainPageCompanyID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subMainPageCompanyID", subMainPageCompanyID);
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.main_sub_status), params);
		MReturnData<Map> data = JSONUtil.parseJSON(json, new TypeToken<MReturnData<Map>>() {
		}.getType());
		return data == null || !data.isSuccess() ? null : data.getContent();
	}
}
