/*
 * Wraps each portal server call as a typed method. Each one builds a parameter map with params and
 * sends it by GET or POST to the address that Configuration.getMobileUrl gives for a string
 * resource. The JSON reply is then parsed with JSONUtil into the type handed in. Generic reply
 * types are described by anonymous TypeToken subclasses, since a class literal can't carry type
 * arguments such as List<MGroup>. The calls keep no state of their own between them, and none
 * needs another to have run first.
 */
package com.cydetia.view.app.provider;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.command.MCommand;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MPersonSign;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.portal.MHomeUnReadObject;
import com.cydetia.view.app.model.MPortalGroup;
import com.cydetia.view.app.model.MPortalProduct;
import com.cydetia.view.app.model.PortalFeed;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal area's server calls: the portal page and its data, preset menus (topics), sign-in
 * and QR codes. Each answer is the MReturnData (or MReturnObject) envelope of the server.
 */
public class PortalHttpProvider extends BaseHttpProvider {

	public PortalHttpProvider(Context context) {
		super(context);
	}

	/**
	 * T is inferred from the caller's return type and is not checked against type, so the two must
	 * describe the same shape.
	 */
	private <T> T get(int path, Map<String, Object> params, Type type) {
		return JSONUtil.parseJSON(requestGet(Configuration.getMobileUrl(mContext, path), params), type);
	}

	/**
	 * Same as get but sent as POST; used by forward, addSignIn, checkQRCode and joinByQRCode.
	 */
	private <T> T post(int path, Map<String, Object> params, Type type) {
		return JSONUtil.parseJSON(requestPost(Configuration.getMobileUrl(mContext, path), params), type);
	}

	/**
	 * Arguments alternate key, value, and each key must be a String or the cast throws
	 * ClassCastException. An odd trailing key is dropped, so params("a", 1, "b") gives {a=1}. A
	 * repeated key keeps its last value, and the HashMap does not keep insertion order.
	 */
	private static Map<String, Object> params(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** The portal page: {version, html (left out when version is still the newest), sourceVersion, status}. */
	public MReturnData<Map<String, Object>> loadHomePage(String communityID, String mobileMainPageID, String version) {
		// PortalService passes null as version when no page file is kept.
		return get(R.string.portal_home_path, params("communityID", communityID, "mobileMainPageID", mobileMainPageID, "version", version),
				new TypeToken<MReturnData<Map<String, Object>>>() {
				}.getType());
	}

	/** The script that the portal pages share. */
	public String loadPortalSource() {
		// Returns the raw reply text unparsed, since it is script rather than JSON; PortalService
		// writes it straight to portal.js.
		return requestGet(Configuration.getMobileUrl(mContext, R.string.portal_source_path), null);
	}

	public MReturnData<MHomeUnReadObject> loadHomeUnread(String communityID) {
		return get(R.string.portal_unread_path, params("communityID", communityID), new TypeToken<MReturnData<MHomeUnReadObject>>() {
		}.getType());
	}

	public MReturnData<List<MPortalGroup>> loadPortalGroup(String communityID, int page, int count) {
		// page and count are boxed to Integer as map values; the reply is the short group list of
		// the portal page.
		return get(R.string.portal_group_path, params("communityID", communityID, "page", page, "count", count),
				new TypeToken<MReturnData<List<MPortalGroup>>>() {
				}.getType());
	}

	public MReturnData<List<MGroup>> loadAllPortalGroup(String communityID, int page, int count) {
		// Same paging as loadPortalGroup, but each MGroup carries joinType and userStatus, which
		// PortalAllGroupProvider stores.
		return get(R.string.portal_all_group_path, params("communityID", communityID, "page", page, "count", count),
				new TypeToken<MReturnData<List<MGroup>>>() {
				}.getType());
	}

	public MReturnData<List<Map<String, Object>>> loadPortalList(String page, String count, String communityID, String tagID, double longitude, double latitude) {
		// Unlike the other list calls, page and count arrive as Strings and are sent as given;
		// longitude and latitude are boxed to Double.
		return get(R.string.portal_list_path, params("page", page, "count", count, "communityID", communityID, "tagID", tagID,
				"longitude", longitude, "latitude", latitude), new TypeToken<MReturnData<List<Map<String, Object>>>>() {
				}.getType());
	}

	public MReturnData<List<PortalFeed>> loadPortalFeed(String communityID, String tagID, String tagName, int page, int count, String maxTime) {
		return get(R.string.portal_feed_path, params("communityID", communityID, "tagID", tagID, "tagName", tagName, "page", page,
				"count", count, "maxTime", maxTime), new TypeToken<MReturnData<List<PortalFeed>>>() {
				}.getType());
	}

	public MReturnData<List<MFeed>> loadFeed(String communityID, String tagID, String tagName, Integer page, int count, String maxTime) {
		// page is an Integer here and may be null, in which case the map holds the key with a null
		// value.
		return get(R.string.portal_tab_feed_path, params("communityID", communityID, "tagID", tagID, "tagName", tagName, "page", page,
				"count", count, "maxTime", maxTime), new TypeToken<MReturnData<List<MFeed>>>() {
				}.getType());
	}

	public MReturnData<List<MPortalProduct>> loadPortalProduct(String page, int count, String communityID, String tagID, double longitude, double latitude) {
		// Sends tagID, longitude and latitude, though PortalService keeps the products per
		// community only.
		return get(R.string.portal_product_path, params("page", page, "count", count, "communityID", communityID, "tagID", tagID,
				"longitude", longitude, "latitude", latitude), new TypeToken<MReturnData<List<MPortalProduct>>>() {
				}.getType());
	}

	public MReturnObject forward(String pageID, String pageType, String forwardType, boolean isPreview) {
		// A plain class literal suffices because MReturnObject has no type argument; isPreview is
		// boxed to Boolean.
		return post(R.string.portal_forward_path, params("pageID", pageID, "pageType", pageType, "forwardType", forwardType, "isPreview", isPreview),
				MReturnObject.class);
	}

	/** Persons, groups and feeds of the community that match the words: [{type, id, name}]. */
	public MReturnData<List<Map<String, Object>>> search(String communityID, String keyword) {
		return get(R.string.portal_search_path, params("communityID", communityID, "keyword", keyword),
				new TypeToken<MReturnData<List<Map<String, Object>>>>() {
				}.getType());
	}

	public MReturnData<PresetMenu> loadPresetMenu(String communityID, String tagID) {
		// The reply holds a single PresetMenu, not a list.
		return get(R.string.topic_preset_menu_path, params("communityID", communityID, "tagID", tagID), new TypeToken<MReturnData<PresetMenu>>() {
		}.getType());
	}

	/** Not signed yet: success; already signed: a refusal carrying the sign-in. */
	public MReturnData<MPersonSign> checkSignOn(String tagName, String communityID, String signDate) {
		return get(R.string.sign_check_path, params("tagName", tagName, "communityID", communityID, "signDate", signDate),
				new TypeToken<MReturnData<MPersonSign>>() {
				}.getType());
	}

	/** Signs in; the message is the MPersonSign JSON. */
	public MReturnObject addSignIn(String tagName, String communityID, String location, String face) {
		return post(R.string.sign_add_path, params("tagName", tagName, "communityID", communityID, "location", location, "face", face),
				MReturnObject.class);
	}

	public MReturnData<List<MPersonSign>> loadSignInHistory(String tagName, String communityID) {
		// No page or count is sent, so the history is requested unpaged.
		return get(R.string.sign_history_path, params("tagName", tagName, "communityID", communityID),
				new TypeToken<MReturnData<List<MPersonSign>>>() {
				}.getType());
	}

	/** What a scanned text means to the server. */
	public MReturnData<MCommand> checkQRCode(String text) {
		// The reply's MCommand says what the text means; joinByQRCode takes the code and content
		// of such an action.
		return post(R.string.qrcode_check_path, params("text", text), new TypeToken<MReturnData<MCommand>>() {
		}.getType());
	}

	/** Carries out a join action of a QR code (its code and content). */
	public MReturnObject joinByQRCode(String code, String content) {
		return post(R.string.qrcode_join_path, params("code", code, "content", content), MReturnObject.class);
	}
}
