package com.cydetia.view.feed.service;

import android.content.Context;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.view.feed.provider.impl.FeedProviderHttpImpl;
import com.cydetia.view.htcd.R;

/**
 * Reading a feed: marking it read for the current user, and the persons who read it, page by page.
 */
public class FeedActionService extends BaseService {

	private final FeedProviderHttpImpl provider;

	public FeedActionService(Context context) {
		super(context);
		provider = new FeedProviderHttpImpl(context);
	}

	/** Marks the feed read; the callback gets the feed's new read count. */
	public void readFeed(final String feedID, final String communityID, DataCallbackHandler<Void, Void, Integer> callback) {
		new MAsyncTask<Void, Void, Integer>(callback) {
			@Override
			protected Integer doBackground(Void... params) {
				// This is the same feedAction call that praise and delete use, here with the read
				// path.
				return provider.feedAction(R.string.feed_read_path, feedID, communityID);
			}
		}.execute();
	}

	/**
	 * page and pageSize go to the provider as given. The page object reaches the callback
	 * unchanged.
	 */
	public void getFeedReadPerson(final String feedID, final String communityID, final int page, final int pageSize,
			DataCallbackHandler<Void, Void, MPageObject<MActionPerson>> callback) {
		new MAsyncTask<Void, Void, MPageObject<MActionPerson>>(callback) {
			@Override
			protected MPageObject<MActionPerson> doBackground(Void... params) {
				return provider.getReadPersons(feedID, communityID, page, pageSize);
			}
		}.execute();
	}
}
