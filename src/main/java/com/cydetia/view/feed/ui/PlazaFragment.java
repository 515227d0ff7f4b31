package com.cydetia.view.feed.ui;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.main.service.ServiceFactory;

/**
 * The plaza: the community's hot feeds, most praised first, in the same list as FeedFragment.
 */
public class PlazaFragment extends FeedFragment {

	/**
	 * Only the query differs from FeedFragment; paging, page size and the list itself are
	 * inherited unchanged.
	 */
	@Override
	protected void findFeeds(int page, DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		ServiceFactory.getFeedService(mContext).findHotFeed(communityID, page, PAGE_SIZE, callback);
	}
}
