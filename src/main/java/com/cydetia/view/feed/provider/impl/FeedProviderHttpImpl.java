package com.cydetia.view.feed.provider.impl;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP calls of the feed area: feed lists, one feed, praise, delete, insert, favourites, reads
 * and the comments of a feed. Each answer is an MReturnData envelope; a refusal (success false)
 * becomes an AppException.
 */
public class FeedProviderHttpImpl extends BaseHttpProvider {

	public FeedProviderHttpImpl(Context context) {
		super(context);
	}

	/** A page of feeds from one of the list paths (all, hot, timeline). */
	public MPageObject<MFeed> findFeeds(int pathRes, Map<String, Object> params) {
		// The TypeToken keeps the nested generic type, so the page's items parse as MFeed.
		return content(requestGet(url(pathRes), params), new TypeToken<MReturnData<MPageObject<MFeed>>>() {
		}.getType());
	}

	public MFeed getFeed(String feedID, String communityID) {
		return content(requestGet(url(R.string.feed_get_path), feedParams(feedID, communityID)), new TypeToken<MReturnData<MFeed>>() {
		}.getType());
	}

	/** Posts a new feed; the answer is the plain MReturnObject (message = the new feed's ID). */
	public MReturnObject insertFeed(Map<String, Object> params) {
		// This bypasses content(), so a refusal returns normally instead of throwing; callers
		// check isSuccess.
		return JSONUtil.parseJSON(requestPost(url(R.string.feed_insert_path), params), MReturnObject.class);
	}

	/** A feed action (praise, un-praise, delete, read) answered with a count or nothing. */
	public Integer feedAction(int pathRes, String feedID, String communityID) {
		// The returned count may be null when the answer carries none.
		return content(requestPost(url(pathRes), feedParams(feedID, communityID)), new TypeToken<MReturnData<Integer>>() {
		}.getType());
	}

	public MPageObject<MActionPerson> getReadPersons(String feedID, String communityID, int page, int pageSize) {
		Map<String, Object> params = feedParams(feedID, communityID);
		params.put("page", page);
		params.put("pageSize", pageSize);
		return content(requestGet(url(R.string.feed_read_persons_path), params), new TypeToken<MReturnData<MPageObject<MActionPerson>>>() {
		}.getType());
	}

	/** Adds or cancels a favourite; the answer is the object's new favourite count. */
	public Integer favorite(int pathRes, String objID, String objType, String communityID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("objID", objID);
		params.put("objType", objType);
		params.put("communityID", communityID);
		return content(requestPost(url(pathRes), params), new TypeToken<MReturnData<Integer>>() {
		}.getType());
	}

	/** The comments of a feed, each a map with at least authorName and message. */
	public MPageObject<Map<String, Object>> getComments(String feedID, String communityID, int page, int pageSize) {
		Map<String, Object> params = feedParams(feedID, communityID);
		params.put("page", page);
		params.put("pageSize", pageSize);
		return content(requestGet(url(R.string.feed_comments_path), params), new TypeToken<MReturnData<MPageObject<Map<String, Object>>>>() {
		}.getType());
	}

	private String url(int pathRes) {
		return Configuration.getMobileUrl(mContext, pathRes);
	}

	/**
	 * A fresh map each call, so callers can add page parameters without touching other requests.
	 */
	private static Map<String, Object> feedParams(String feedID, String communityID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("feedID", feedID);
		params.put("communityID", communityID);
		return params;
	}

	/**
	 * The order matters. An answer that doesn't parse throws e1002, and a refusal throws e1001
	 * with its failType. Only then is the content returned, which may still be null.
	 */
	private static <T> T content(String json, Type type) {
		MReturnData<T> data = JSONUtil.parseJSON(json, type);
		if (data == null) {
			throw new AppException(ErrorCode.e1002, (Throwable) null);
		}
		if (!data.isSuccess()) {
			throw new AppException(ErrorCode.e1001, new IllegalStateException("refused, failType " + data.getFailType()));
		}
		return data.getContent();
	}
}
