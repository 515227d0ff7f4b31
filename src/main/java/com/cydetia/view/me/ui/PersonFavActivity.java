/*
 * Reuses MyFeedActivity's list, paging size and tap handling, and overrides only the title, the
 * page ID and the feed source, which becomes the favourites of the current community.
 */
package com.cydetia.view.me.ui;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

/**
 * The feeds the current person has added to favourites, listed as MyFeedActivity lists feeds.
 */
public class PersonFavActivity extends MyFeedActivity {

	@Override
	protected int defaultTitle() {
		return R.string.contacts_title_favorites;
	}

	@Override
	protected void loadFeeds(DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		// Loads page 1 of the same size; unlike the parent, no person ID is passed.
		ServiceFactory.getFeedService(mContext).findFavoriteFeeds(DJCacheUtil.readCommunityID(), 1, PAGE_SIZE, callback);
	}

	@Override
	public String getPageID() {
		return "PersonFav";
	}
}
