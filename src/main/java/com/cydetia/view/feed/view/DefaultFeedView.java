/*
 * Fills the message part of the base card with the feed's styled text, built once and cached on
 * the MViewFeed, and fills the pinned row with the feed's plain text.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.util.SpannableUtil;

/**
 * The card of every other feed (text, comment, web plug-in, or a forward of those): its text with
 * faces, mentions and tags; the parts below come from the base card.
 */
public class DefaultFeedView extends BaseFeedView {

	public DefaultFeedView(Context context, GlobalApplication application, Integer adapterType) {
		super(context, application, adapterType);
	}

	public DefaultFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setupContentView(MViewFeed viewFeed) {
		feed_message.setVisibility(View.VISIBLE);
		// The apostrophe mark stays hidden on these cards.
		timeline_apostrophe.setVisibility(View.GONE);
		MFeed feed = viewFeed.getFeed();
		if (StringUtil.isNotEmpty(feed.getContent())) {
			timeline_content.setVisibility(View.VISIBLE);
			// The styled text is built only on the first bind and kept on the MViewFeed, so
			// binding the same item again while scrolling reuses it. A later change to the content
			// or to adapterType does not rebuild it.
			if (viewFeed.getSpannableContent() == null) {
				// In the theme list the tag name is passed as null, so the text is built without
				// it; every other list passes the feed's tag names.
				String tagName = FEED_VIEW_THEME.equals(adapterType) ? null : feed.getTagNames();
				viewFeed.setSpannableContent(SpannableUtil.getSpannableString(mContext, feed, feed.getContent(),
						feed.getFeedID(), null, true, tagName));
			}
			timeline_content.setText(viewFeed.getSpannableContent());
		} else {
			timeline_content.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setSettopView(MViewFeed viewFeed) {
		// A null item or a null feed sets the row's text to null instead of throwing.
		MFeed feed = viewFeed == null ? null : viewFeed.getFeed();
		settop_content.setText(feed == null ? null : SpannableUtil.getText(feed.getContent(), true));
	}
}
