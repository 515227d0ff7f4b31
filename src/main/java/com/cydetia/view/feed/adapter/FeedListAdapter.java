/*
 * Shows a list of feeds, each row drawn by one of four card views chosen by the feed's ViewType.
 * getItemViewType maps a feed to its ViewType ordinal, and getViewTypeCount reports the number of
 * ViewType values. getView reuses a recycled card or creates one through createView, then fills it
 * with setupView. The list is held by reference, so its owner changes it and then notifies the
 * adapter.
 */
package com.cydetia.view.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.model.ViewType;
import com.cydetia.view.feed.util.FeedViewUtils;
import com.cydetia.view.feed.view.BFeedView;
import com.cydetia.view.feed.view.BaseFeedView;
import com.cydetia.view.feed.view.DefaultFeedView;
import com.cydetia.view.feed.view.NBFeedView;
import com.cydetia.view.feed.view.PFeedView;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.other.context.GlobalApplication;

import java.util.List;

/**
 * A list of feeds, each in the card its kind picks (FeedViewUtils.viewTypeWithFeed): blog BFeedView,
 * text or forwarded blog NBFeedView, rich-text push PFeedView, any other DefaultFeedView. adapterType
 * is one of BaseFeedView's FEED_VIEW_* kinds of list. The context must be the hosting activity.
 */
public class FeedListAdapter extends MBaseAdapter {

	private final List<MViewFeed> feedList;
	private final Integer adapterType;

	public FeedListAdapter(Context context, List<MViewFeed> feedList, Integer adapterType) {
		super(context);
		this.feedList = feedList;
		this.adapterType = adapterType;
	}

	@Override
	public int getCount() {
		return feedList.size();
	}

	@Override
	public Object getItem(int position) {
		return feedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The count must cover every ordinal that getItemViewType can return, so it follows the
		// size of the enum. A new ViewType is counted here automatically, but createView gives it
		// the default card until a case is added.
		return ViewType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// Using ordinal() makes the enum's declaration order part of view recycling; for example,
		// ViewTypeNB gives 2.
		return FeedViewUtils.viewTypeWithFeed(feedList.get(position).getFeed()).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseFeedView feedView;
		// ListView hands back only a view of the same view type, so a recycled card already
		// matches this feed's kind. A convertView that is not a BaseFeedView is ignored, and a new
		// card is created.
		if (convertView instanceof BaseFeedView) {
			feedView = (BaseFeedView) convertView;
		} else {
			feedView = createView(ViewType.values()[getItemViewType(position)]);
		}
		feedView.setupView(feedList.get(position));
		return feedView;
	}

	private BaseFeedView createView(ViewType viewType) {
		// The cast requires the application object to be a GlobalApplication. Every card receives
		// it together with adapterType.
		GlobalApplication application = (GlobalApplication) mContext.getApplicationContext();
		switch (viewType) {
			case ViewTypeBB:
				return new BFeedView(mContext, application, adapterType);
			case ViewTypeNB:
				return new NBFeedView(mContext, application, adapterType);
			case ViewTypeP:
				return new PFeedView(mContext, application, adapterType);
			default:
				return new DefaultFeedView(mContext, application, adapterType);
		}
	}
}
