package com.cydetia.view.feed.view;

import android.content.Context;
import android.view.View;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

/**
 * A tap on a part of a feed: the feed is marked read (on the server, and locally once the server
 * has answered), then processClick does the part's own action.
 */
public abstract class BaseFeedOnClickListener implements View.OnClickListener {

	protected MFeed feed;
	protected Context mContext;

	public BaseFeedOnClickListener(MFeed feed, Context context) {
		this.feed = feed;
		this.mContext = context;
	}

	@Override
	public void onClick(View v) {
		// The read call doesn't block, so processClick runs at once, before the server answers.
		readFeed(feed, mContext);
		processClick(v);
	}

	public abstract void processClick(View v);

	/**
	 * Tells the server the current user read the feed, unless the feed shows it as read already.
	 * The answer's read count and the read mark go into the feed and the local cache.
	 */
	public static void readFeed(final MFeed feed, final Context context) {
		// No id, or already marked read: nothing is sent. A feed with no read action is reported
		// on every tap.
		if (feed == null || StringUtil.isEmpty(feed.getFeedID()) || (feed.getRead() != null && feed.getRead().isOperated())) {
			return;
		}
		// The feed's own community is used first; the cached one only when the feed has none.
		final String communityID = StringUtil.isNotEmpty(feed.getCommunityID()) ? feed.getCommunityID() : DJCacheUtil.readCommunityID();
		ServiceFactory.getFeedActionService(context).readFeed(feed.getFeedID(), communityID, new DataCallbackHandler<Void, Void, Integer>() {
			@Override
			public void onSuccess(Integer count) {
				// With no read action in the feed, the answer is not stored, and only the cache
				// update below happens.
				if (feed.getRead() != null) {
					feed.getRead().setOperated(true);
					if (count != null) {
						feed.getRead().setCount(count);
					}
				}
				ServiceFactory.getFeedService(context).updateFeed(communityID, feed);
			}
		});
	}
}
