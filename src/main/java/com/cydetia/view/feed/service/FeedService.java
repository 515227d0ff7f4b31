package com.cydetia.view.feed.service;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MError;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.provider.impl.FeedDBProviderImpl;
import com.cydetia.view.feed.provider.impl.FeedProviderHttpImpl;
import com.cydetia.view.htcd.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Feeds: the all, hot, favourite and timeline lists, one feed, praise, delete and publish on the server, and
 * the local cache of the feeds seen (kept up to date by the detail and list screens).
 */
public class FeedService extends BaseService {

	private final FeedProviderHttpImpl provider;
	private final FeedDBProviderImpl cache;

	public FeedService(Context context) {
		super(context);
		provider = new FeedProviderHttpImpl(context);
		cache = new FeedDBProviderImpl(context);
	}

	/** One page of all the community's feeds, newest first. */
	public void findAllFeed(String communityID, int page, int pageSize, DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		findFeeds(R.string.feed_list_all_path, communityID, listParams(communityID, page, pageSize), callback);
	}

	/** One page of the community's hot feeds, most praised first. */
	public void findHotFeed(String communityID, int page, int pageSize, DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		findFeeds(R.string.feed_list_hot_path, communityID, listParams(communityID, page, pageSize), callback);
	}

	/** One page of the feeds the current user has added to favourites. */
	public void findFavoriteFeeds(String communityID, int page, int pageSize, DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		findFeeds(R.string.feed_list_favorite_path, communityID, listParams(communityID, page, pageSize), callback);
	}

	/** One page of the timeline, narrowed by whichever of the filters are given. */
	public void findTimelineFeed(String communityID, int page, int pageSize, String personID, String groupID, String topicID,
			String keyword, String tagID, String lastFeedID, DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		// Filters that are not given still go into the map, as null values.
		Map<String, Object> params = listParams(communityID, page, pageSize);
		params.put("personID", personID);
		params.put("groupID", groupID);
		params.put("topicID", topicID);
		params.put("keyword", keyword);
		params.put("tagID", tagID);
		params.put("lastFeedID", lastFeedID);
		findFeeds(R.string.feed_timeline_path, communityID, params, callback);
	}

	private void findFeeds(final int pathRes, final String communityID, final Map<String, Object> params,
			DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		new MAsyncTask<Void, Void, MPageObject<MFeed>>(callback) {
			@Override
			protected MPageObject<MFeed> doBackground(Void... p) {
				// Only a page that came back is cached. Its feeds are saved under communityID, so
				// find can return them later without a server call.
				MPageObject<MFeed> page = provider.findFeeds(pathRes, params);
				if (page != null) {
					cache.save(communityID, page.getContent());
				}
				return page;
			}
		}.execute();
	}

	public void getFeed(final String feedID, final String communityID, DataCallbackHandler<Void, Void, MFeed> callback) {
		new MAsyncTask<Void, Void, MFeed>(callback) {
			@Override
			protected MFeed doBackground(Void... params) {
				MFeed feed = provider.getFeed(feedID, communityID);
				// Every fetched feed goes into the cache, so the list and detail screens keep
				// seeing its latest state.
				cache.save(communityID, feed);
				return feed;
			}
		}.execute();
	}

	/**
	 * The feed at once, from the cache or else from the server (on the calling thread); null when
	 * it can't be had.
	 */
	public MFeed find(String feedID, String communityID) {
		// A cache hit is returned as is, even if the server copy has changed since.
		MFeed feed = cache.find(communityID, feedID);
		if (feed == null) {
			try {
				// On a miss this network call runs on the calling thread, so do not call find on
				// the main thread.
				feed = provider.getFeed(feedID, communityID);
				cache.save(communityID, feed);
			} catch (RuntimeException e) {
				// A failure in either the fetch or the save gives null, even if the fetch itself
				// succeeded.
				feed = null;
			}
		}
		return feed;
	}

	public void insertPraise(String feedID, String communityID, DataCallbackHandler<Void, Void, Void> callback) {
		praise(R.string.feed_praise_add_path, feedID, communityID, callback);
	}

	public void deletePraise(String feedID, String communityID, DataCallbackHandler<Void, Void, Void> callback) {
		praise(R.string.feed_praise_delete_path, feedID, communityID, callback);
	}

	private void praise(final int pathRes, final String feedID, final String communityID, DataCallbackHandler<Void, Void, Void> callback) {
		new MAsyncTask<Void, Void, Void>(callback) {
			@Override
			protected Void doBackground(Void... params) {
				// The server's answer is dropped, and the callback only learns success or error.
				provider.feedAction(pathRes, feedID, communityID);
				return null;
			}
		}.execute();
	}

	/** Deletes the feed on the server (its author only) and from the cache. */
	public void deleteFeed(final String feedID, final String communityID, DataCallbackHandler<Void, Void, MError> callback) {
		new MAsyncTask<Void, Void, MError>(callback) {
			@Override
			protected MError doBackground(Void... params) {
				// The cache entry is dropped only after the server call returns. If that call
				// throws, the feed stays cached.
				provider.feedAction(R.string.feed_delete_path, feedID, communityID);
				cache.delete(communityID, feedID);
				// On success the callback always gets a null MError.
				return null;
			}
		}.execute();
	}

	/**
	 * Publishes a feed (its attachments already on the CDN, in feed.cdnAtts or feed.text.cdnAtts).
	 * pics maps the rich text's image placeholders to the uploaded files' IDs.
	 */
	public void insertFeed(String smsID, boolean sendWeixin, MFeed feed, String communityID, Map<String, String> atPersons,
			Map<String, String> persons, Map<String, String> groups, String categories, String topicPresetID,
			Map<String, String> pics, boolean sendNotice, DataCallbackHandler<Void, Void, MReturnObject> callback) {
		// The feed and the maps are turned into JSON here, on the calling thread. Changes made to
		// them after this call are not sent.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("smsID", smsID);
		params.put("sendWeixin", sendWeixin);
		params.put("feed", JSONUtil.toJSON(feed));
		params.put("communityID", communityID);
		// A null map stays null and is not turned into JSON.
		params.put("atPersons", atPersons == null ? null : JSONUtil.toJSON(atPersons));
		params.put("persons", persons == null ? null : JSONUtil.toJSON(persons));
		params.put("groups", groups == null ? null : JSONUtil.toJSON(groups));
		params.put("categories", categories);
		params.put("topicPresetID", topicPresetID);
		params.put("pics", pics == null ? null : JSONUtil.toJSON(pics));
		params.put("sendNotice", sendNotice);
		new MAsyncTask<Void, Void, MReturnObject>(callback) {
			@Override
			protected MReturnObject doBackground(Void... p) {
				return provider.insertFeed(params);
			}
		}.execute();
	}

	/** One page of a feed's comments. */
	public void getComments(final String feedID, final String communityID, final int page, final int pageSize,
			DataCallbackHandler<Void, Void, MPageObject<Map<String, Object>>> callback) {
		new MAsyncTask<Void, Void, MPageObject<Map<String, Object>>>(callback) {
			@Override
			protected MPageObject<Map<String, Object>> doBackground(Void... params) {
				return provider.getComments(feedID, communityID, page, pageSize);
			}
		}.execute();
	}

	/** Keeps the changed feed in the local cache. */
	public void updateFeed(String communityID, MFeed feed) {
		cache.save(communityID, feed);
	}

	/** Drops the feed from the local cache. */
	public void removeFeed(String communityID, String feedID) {
		cache.delete(communityID, feedID);
	}

	/** Adds count to the cached feed's comment count. */
	public void updateFeedCommentCount(String communityID, String feedID, int count) {
		// For example, a cached count of 3 with count 1 becomes 4.
		cache.addCommentCount(communityID, feedID, count);
	}

	/**
	 * These are the base parameters every list request shares. page and pageSize are passed on
	 * unchecked.
	 */
	private static Map<String, Object> listParams(String communityID, int page, int pageSize) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		params.put("page", page);
		params.put("pageSize", pageSize);
		return params;
	}
}
