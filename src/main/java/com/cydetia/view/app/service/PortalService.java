/*
 * Serves the portal home screen. loadHomePage keeps the community's portal page as an HTML file
 * next to a shared portal.js and its success mark, asks the server only for what changed, and
 * reports through a response code what the screen should do. Each list loader calls
 * PortalHttpProvider in an MAsyncTask and reduces the reply with content(), then stores the list
 * as JSON in DJCacheUtil under a key from cacheKey. The matching ...InCache loader reads that key
 * back and trims it with first(); the all-groups pair uses PortalAllGroupProvider's table instead.
 */
package com.cydetia.view.app.service;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.portal.MHomeUnReadObject;
import com.cydetia.view.app.model.MPortalGroup;
import com.cydetia.view.app.model.MPortalProduct;
import com.cydetia.view.app.model.PortalFeed;
import com.cydetia.view.app.provider.PortalAllGroupProvider;
import com.cydetia.view.app.provider.PortalHttpProvider;
import com.cydetia.view.app.ui.AppBaseFragment;
import com.cydetia.view.main.model.Response;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.util.DJFileUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The portal home: the community's portal page, kept as a local file, its unread counts, and the
 * data that the page asks for through the bridge. Each list loader keeps its last answer, which the
 * ...InCache loader gives back (its first count items) without the server.
 */
public class PortalService extends BaseService {

	public PortalService(Context context) {
		super(context);
	}

	/**
	 * Fetched from ProviderFactory on each use rather than held in a field.
	 */
	private PortalHttpProvider provider() {
		return ProviderFactory.getPortalHttpProvider(mContext);
	}

	// ---- the portal page

	/**
	 * Brings the community's portal page (or the custom main page mobileMainPageID) into
	 * portal/&lt;person&gt;/&lt;person&gt;_&lt;community&gt;portal.html, next to the shared script and its
	 * "success" mark, and answers the file's path with a code of AppBaseFragment: READ_CACHE (the kept
	 * file, when hasCache), NEED_UPDATE (a new version was written), IS_NEW (the kept file is the
	 * newest), FAILED (the server refused), TO_MEMBER / TO_VISITOR (the person's status in the
	 * community changed). Progress goes from 0 to 100.
	 */
	public void loadHomePage(final String communityID, final boolean hasCache, final String mobileMainPageID,
			DataCallbackHandler<Void, Integer, Response<String>> callback) {
		new MAsyncTask<Void, Integer, Response<String>>(callback) {
			@Override
			protected Response<String> doBackground(Void... params) {
				publishProgress(0);
				String personID = DJCacheUtil.readPersonID();
				File root = new File(DJFileUtil.getPortalFolder() + "/" + personID);
				// For person p1, community c9 and no main page, the key is p1_c9 and the file is
				// p1_c9portal.html. With main page m2 they become p1_c9_m2portal.html and the
				// version key p1_c9_m2htmlVersion.
				String htmlPrekey = personID + "_" + communityID + (StringUtil.isEmpty(mobileMainPageID) ? "" : "_" + mobileMainPageID);
				File page = new File(root, htmlPrekey + "portal.html");
				File success = new File(root, "success");
				// The kept file is used only when both it and the success mark exist; otherwise
				// the server is asked even when hasCache is true.
				if (hasCache && page.exists() && success.exists()) {
					publishProgress(100);
					return response(AppBaseFragment.RESPONSE_CODE_READ_CACHE, page);
				}

				String versionKey = htmlPrekey + "htmlVersion";
				// Sends the kept version only when the page file exists, otherwise null, because a
				// version without its file could let the reply leave html out.
				MReturnData<Map<String, Object>> answer = provider().loadHomePage(communityID, mobileMainPageID,
						page.exists() ? DJCacheUtil.read(versionKey) : null);
				publishProgress(40);
				// A failed reply still carries the page path, and the file there may be missing,
				// so the caller must check the code before loading it.
				if (answer == null || !answer.isSuccess() || answer.getContent() == null) {
					publishProgress(100);
					return response(AppBaseFragment.RESPONSE_CODE_FAILED, page);
				}
				Map<String, Object> content = answer.getContent();

				// the script the pages share, fetched again when its version changes
				String sourceKey = personID + "_sourceVersion";
				String sourceVersion = (String) content.get("sourceVersion");
				// Refetches the script when the mark is missing or the server's sourceVersion
				// differs from the one kept in CacheAppData; a null sourceVersion with the mark
				// present does not trigger it.
				if (!success.exists() || (sourceVersion != null && !sourceVersion.equals(CacheAppData.read(mContext, sourceKey)))) {
					// Deleting the mark first means that a write which throws AppException leaves
					// no mark, so the next call fetches the script again.
					success.delete();
					write(new File(root, "portal.js"), provider().loadPortalSource());
					// Written after portal.js, so the mark exists only once the script is in
					// place; a null sourceVersion is written as the text "null".
					write(success, String.valueOf(sourceVersion));
					CacheAppData.keep(mContext, sourceKey, sourceVersion);
				}
				publishProgress(70);

				// Stays IS_NEW unless html arrives; a reply with html is written to the page file,
				// and its version is kept under versionKey.
				int code = AppBaseFragment.RESPONSE_CODE_IS_NEW;
				String html = (String) content.get("html");
				if (html != null) {
					write(page, html);
					DJCacheUtil.keep(versionKey, (String) content.get("version"));
					code = AppBaseFragment.RESPONSE_CODE_NEED_UPDATE;
				}
				// the server tells the person's status (0 member, 1 visitor) when the person signed in
				Object status = content.get("status");
				// Checked only for a signed-in person, that is one with a non-empty token, and
				// only when status is numeric; any Number type is accepted and cut to int.
				if (status instanceof Number && StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
					int now = ((Number) status).intValue();
					if (now != DJCacheUtil.readStatusInt(mContext)) {
						// A changed status overrides both IS_NEW and NEED_UPDATE. For example, a
						// kept status of 0 and a reply of 1 give TO_VISITOR even when new html was
						// just written.
						code = now == 0 ? AppBaseFragment.RESPONSE_CODE_TO_MEMBER : AppBaseFragment.RESPONSE_CODE_TO_VISITOR;
					}
				}
				publishProgress(100);
				return response(code, page);
			}
		}.execute();
	}

	private static Response<String> response(int code, File page) {
		Response<String> response = new Response<String>();
		response.setCode(code);
		response.setData(page.getAbsolutePath());
		return response;
	}

	/**
	 * Creates missing parent folders and writes the text as UTF-8 over any old content. An
	 * IOException is wrapped in AppException with ErrorCode.e0000, which propagates out of
	 * doBackground.
	 */
	private static void write(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new AppException(ErrorCode.e0000, e);
		}
	}

	/** Unread counts of the community's topics, by tag. */
	public void loadHomeUnread(final String communityID, DataCallbackHandler<Void, Void, MHomeUnReadObject> callback) {
		new MAsyncTask<Void, Void, MHomeUnReadObject>(callback) {
			@Override
			protected MHomeUnReadObject doBackground(Void... params) {
				// Reduced to content, so a refusal and a missing reply both reach the callback as
				// null.
				return content(provider().loadHomeUnread(communityID));
			}
		}.execute();
	}

	// ---- the data of the page

	public void loadPortalGroup(final String communityID, final int page, final int count, DataCallbackHandler<Void, Void, List<MPortalGroup>> callback) {
		new MAsyncTask<Void, Void, List<MPortalGroup>>(callback) {
			@Override
			protected List<MPortalGroup> doBackground(Void... params) {
				// Any page, not only the first, replaces the kept list, so the cached loader shows
				// whichever page was loaded last.
				return keep(cacheKey("group", communityID, null), content(provider().loadPortalGroup(communityID, page, count)));
			}
		}.execute();
	}

	public void loadPortalGroupInCache(final String communityID, final int count, DataCallbackHandler<Void, Void, List<MPortalGroup>> callback) {
		new MAsyncTask<Void, Void, List<MPortalGroup>>(callback) {
			@Override
			protected List<MPortalGroup> doBackground(Void... params) {
				return cached(cacheKey("group", communityID, null), new TypeToken<List<MPortalGroup>>() {
				}.getType(), count);
			}
		}.execute();
	}

	/** A page of all groups of the community, with the person's join state; the first page is kept in the group table. */
	public void loadAllPortalGroup(final String communityID, final int page, final int count, DataCallbackHandler<Void, Void, List<MGroup>> callback) {
		new MAsyncTask<Void, Void, List<MGroup>>(callback) {
			@Override
			protected List<MGroup> doBackground(Void... params) {
				List<MGroup> groups = content(provider().loadAllPortalGroup(communityID, page, count));
				// Only page 0 or 1 replaces the community's rows in the group table. A non-null
				// empty list clears them; a null one leaves them.
				if (groups != null && page <= 1) {
					MGroup query = new MGroup();
					query.setcID(communityID);
					ProviderFactory.getPortalAllGroupProvider(mContext).saveGroup(query, groups);
				}
				return groups;
			}
		}.execute();
	}

	public void loadAllGroupInCache(final String communityID, final int count, DataCallbackHandler<Void, Void, List<MGroup>> callback) {
		new MAsyncTask<Void, Void, List<MGroup>>(callback) {
			@Override
			protected List<MGroup> doBackground(Void... params) {
				MGroup query = new MGroup();
				query.setcID(communityID);
				PortalAllGroupProvider groups = ProviderFactory.getPortalAllGroupProvider(mContext);
				// Reads the rows in their stored sort order and trims them to count.
				return first(groups.list(query), count);
			}
		}.execute();
	}

	public void loadPortalList(final String page, final String count, final String communityID, final String tagID, final double longitude,
			final double latitude, DataCallbackHandler<Void, Void, List<Map<String, Object>>> callback) {
		new MAsyncTask<Void, Void, List<Map<String, Object>>>(callback) {
			@Override
			protected List<Map<String, Object>> doBackground(Void... params) {
				// Kept per community and tag, so each tag's list has its own entry.
				return keep(cacheKey("list", communityID, tagID),
						content(provider().loadPortalList(page, count, communityID, tagID, longitude, latitude)));
			}
		}.execute();
	}

	public void loadPortalListInCache(final String count, final String communityID, final String tagID,
			DataCallbackHandler<Void, Void, List<Map<String, Object>>> callback) {
		new MAsyncTask<Void, Void, List<Map<String, Object>>>(callback) {
			@Override
			protected List<Map<String, Object>> doBackground(Void... params) {
				// count arrives as text, and anything that doesn't parse as an int becomes 0, for
				// which first() returns the whole kept list.
				int n;
				try {
					n = Integer.parseInt(count);
				} catch (NumberFormatException e) {
					n = 0;
				}
				return cached(cacheKey("list", communityID, tagID), new TypeToken<List<Map<String, Object>>>() {
				}.getType(), n);
			}
		}.execute();
	}

	public void loadPortalFeed(final String communityID, final String tagID, final String tagName, final int page, final int count,
			final String maxTime, DataCallbackHandler<Void, Void, List<PortalFeed>> callback) {
		new MAsyncTask<Void, Void, List<PortalFeed>>(callback) {
			@Override
			protected List<PortalFeed> doBackground(Void... params) {
				// Any page overwrites the kept entry for this community and tag.
				return keep(cacheKey("portalFeed", communityID, tagID),
						content(provider().loadPortalFeed(communityID, tagID, tagName, page, count, maxTime)));
			}
		}.execute();
	}

	public void loadPortalFeedInCache(final String communityID, final String tagID, String tagName, final int count,
			DataCallbackHandler<Void, Void, List<PortalFeed>> callback) {
		new MAsyncTask<Void, Void, List<PortalFeed>>(callback) {
			@Override
			protected List<PortalFeed> doBackground(Void... params) {
				return cached(cacheKey("portalFeed", communityID, tagID), new TypeToken<List<PortalFeed>>() {
				}.getType(), count);
			}
		}.execute();
	}

	/** A page of the feeds of a topic (newer pages before maxTime); reading them marks the topic read on the server. */
	public void loadFeed(final String communityID, final String tagID, final String tagName, final Integer page, final int count,
			final String maxTime, DataCallbackHandler<Void, Void, List<MFeed>> callback) {
		new MAsyncTask<Void, Void, List<MFeed>>(callback) {
			@Override
			protected List<MFeed> doBackground(Void... params) {
				List<MFeed> feeds = content(provider().loadFeed(communityID, tagID, tagName, page, count, maxTime));
				// Only the first page (null, 0 or 1) is kept, so loading later pages leaves the
				// cached first screen intact.
				if (page == null || page <= 1) {
					keep(cacheKey("feed", communityID, tagID), feeds);
				}
				return feeds;
			}
		}.execute();
	}

	public void loadFeedInCache(final String communityID, final String tagID, String tagName, final int count,
			DataCallbackHandler<Void, Void, List<MFeed>> callback) {
		new MAsyncTask<Void, Void, List<MFeed>>(callback) {
			@Override
			protected List<MFeed> doBackground(Void... params) {
				return cached(cacheKey("feed", communityID, tagID), new TypeToken<List<MFeed>>() {
				}.getType(), count);
			}
		}.execute();
	}

	public void loadPortalProduct(final String page, final int count, final String communityID, final String tagID, final double longitude,
			final double latitude, DataCallbackHandler<Void, Void, List<MPortalProduct>> callback) {
		new MAsyncTask<Void, Void, List<MPortalProduct>>(callback) {
			@Override
			protected List<MPortalProduct> doBackground(Void... params) {
				// The key leaves tagID out, so products of every tag share one kept list per
				// community and person.
				return keep(cacheKey("product", communityID, null),
						content(provider().loadPortalProduct(page, count, communityID, tagID, longitude, latitude)));
			}
		}.execute();
	}

	public void loadPortalProductInCache(final String communityID, final int count, DataCallbackHandler<Void, Void, List<MPortalProduct>> callback) {
		new MAsyncTask<Void, Void, List<MPortalProduct>>(callback) {
			@Override
			protected List<MPortalProduct> doBackground(Void... params) {
				return cached(cacheKey("product", communityID, null), new TypeToken<List<MPortalProduct>>() {
				}.getType(), count);
			}
		}.execute();
	}

	// ---- other calls

	/** Records that a page was shared (forwardType: the platform); the callback may be null. */
	public void forward(final String pageID, final String pageType, final String forwardType, final boolean isPreview,
			DataCallbackHandler<Void, Void, MReturnObject> callback) {
		new MAsyncTask<Void, Void, MReturnObject>(callback) {
			@Override
			protected MReturnObject doBackground(Void... params) {
				// The reply is passed through unreduced, so the callback sees the server's status
				// and message.
				return provider().forward(pageID, pageType, forwardType, isPreview);
			}
		}.execute();
	}

	/** Persons, groups and feeds of the community matching the words: maps {type: person|group|feed, id, name}. */
	public void globalSearch(final String communityID, final String keyword, DataCallbackHandler<Void, Void, List<Map<String, Object>>> callback) {
		new MAsyncTask<Void, Void, List<Map<String, Object>>>(callback) {
			@Override
			protected List<Map<String, Object>> doBackground(Void... params) {
				return content(provider().search(communityID, keyword));
			}
		}.execute();
	}

	// ---- helpers

	private static <T> T content(MReturnData<T> data) {
		// Collapses both a null reply and a refused one to null, so callers can't tell either
		// apart from a success whose content is null.
		return data != null && data.isSuccess() ? data.getContent() : null;
	}

	private static String cacheKey(String kind, String communityID, String tagID) {
		// Kind list, person p1, community c9 and tag t3 give portal_list_p1_c9_t3; a null tag
		// gives portal_list_p1_c9. Including the person keeps the entries of different signed-in
		// persons apart.
		return "portal_" + kind + "_" + DJCacheUtil.readPersonID() + "_" + communityID + (tagID == null ? "" : "_" + tagID);
	}

	private static <T> List<T> keep(String key, List<T> list) {
		// A null list writes nothing, so a failed load leaves the previous copy for the cached
		// loader.
		if (list != null) {
			DJCacheUtil.keep(key, JSONUtil.toJSON(list));
		}
		return list;
	}

	private static <T> List<T> cached(String key, Type type, int count) {
		// When parseJSON gives null, an empty list is used instead, so the cached loaders hand
		// back a list rather than null.
		List<T> list = JSONUtil.parseJSON(DJCacheUtil.read(key), type);
		return first(list == null ? new ArrayList<T>() : list, count);
	}

	/** The first count items (all of them when count is not positive). */
	private static <T> List<T> first(List<T> list, int count) {
		if (count > 0 && list.size() > count) {
			// Copies the sublist so the result doesn't stay a view of the source list. With 12
			// kept items, a count of 5 gives items 0 to 4, and a count of 0 or 20 gives all 12.
			return new ArrayList<T>(list.subList(0, count));
		}
		return list;
	}
}
