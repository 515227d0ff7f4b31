/*
 * Binds a blog feed to the shared feed card from BaseFeedView. setupContentView shows the blog
 * block and hides the message block, then fills the icon, title, summary and first picture from
 * the feed, and sets a click that opens BlogDetailActivity. The feed's content is read as JSON
 * holding a title and a summary, and content that fails to parse is shown raw as the title.
 * setSettopView fills the top banner from the same content.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.FeedContent;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.ui.BlogDetailActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.util.ResourceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class BFeedView extends BaseFeedView {

	public BFeedView(Context context, GlobalApplication application, Integer adapterType) {
		super(context, application, adapterType);
	}

	public BFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setupContentView(MViewFeed viewFeed) {
		feed_blog.setVisibility(View.VISIBLE);
		feed_message.setVisibility(View.GONE);

		final MFeed mFeed = viewFeed.getFeed();

		// The title icon is the one the application maps to the feed's tag names.
		title_iv.setText(ResourceUtils.getBlogIcon(mContext, mApplication.getIconByTagNames(mFeed.getTagNames())));

		// Hidden up front so a recycled card never keeps the previous feed's summary. It stays
		// hidden when the content is blank or when parseJSON throws.
		summary_tv.setVisibility(View.GONE);
		if (StringUtil.isNotBlank(mFeed.getContent())) {
			FeedContent feedContent = null;
			try {
				// For content {"title":"T","summary":"S"}, the title shows T and the summary S. If
				// parseJSON throws AppException, feedContent stays null and only the raw text is
				// set as the title.
				feedContent = JSONUtil.parseJSON(mFeed.getContent(), FeedContent.class);
			} catch (AppException e) {
				title_tv.setText(mFeed.getContent());
			}
			if (feedContent != null) {
				if (!StringUtil.isEmpty(feedContent.title)) {
					title_tv.setText(feedContent.title);
				} else {
					// Cleared rather than left alone, so parsed content without a title does not
					// keep the previous feed's text.
					title_tv.setText("");
				}

				// The summary, hidden above, shows only when the content parsed with one.
				if (StringUtil.isNotBlank(feedContent.summary)) {
					summary_tv.setVisibility(View.VISIBLE);
					summary_tv.setText(feedContent.summary);
				} else {
					summary_tv.setVisibility(View.GONE);
				}
			}
		} else {
			title_tv.setText("");
		}

		List<MAttachment> mPics = mFeed.getPics();
		// Only the first picture is shown. A null or empty list hides the image.
		if (mPics != null && mPics.size() != 0) {
			blog_img.setVisibility(View.VISIBLE);

			// The default drawable is set before the load, so the view does not show another
			// feed's picture while the new one arrives.
			blog_img.setImageResource(R.drawable.icon_blog_picture_def);
			String url = UrlUtil.getImageUrl(DJCacheUtil.readCommunityID(), mPics.get(0), 3);
			ImageLoader.displayImage(url, blog_img);
		} else {
			blog_img.setVisibility(View.GONE);
		}

		// A new listener is set on every bind and captures this feed, so a recycled card opens the
		// feed it now shows.
		blog_ll.setOnClickListener(new BaseFeedOnClickListener(mFeed, mContext) {
			@Override
			public void processClick(View v) {
				// Without a source info ID the click does nothing.
				if (!StringUtil.isEmpty(mFeed.getSourceInfoID())) {
					Intent regIntent = new Intent(mContext, BlogDetailActivity.class);
					regIntent.putExtra("mBlogID", mFeed.getSourceInfoID());
					regIntent.putExtra("feedID", mFeed.getFeedID());
					if (StringUtil.isNotBlank(mFeed.getContent())) {
						// The content is parsed again here with Gson, apart from the parse done
						// while binding, and only its summary is passed on.
						final Gson gson = new Gson();
						try {
							regIntent.putExtra("mBlogContent",
									gson.fromJson(mFeed.getContent(), FeedContent.class).summary);
						} catch (JsonParseException e) {
							// Content that is not JSON has no summary to pass.
						}
					}
					mContext.startActivity(regIntent);
				}
			}
		});
	}

	@Override
	protected void setSettopView(MViewFeed viewFeed) {
		// The top banner shows only the title from the JSON content, or the raw content when it
		// does not parse, as the card's title does. Missing or blank content clears it.
		if (viewFeed != null && viewFeed.getFeed() != null && StringUtil.isNotBlank(viewFeed.getFeed().getContent())) {
			final Gson gson = new Gson();
			try {
				FeedContent feedContent = gson.fromJson(viewFeed.getFeed().getContent(), FeedContent.class);
				settop_content.setText(feedContent.title);
			} catch (JsonParseException e) {
				settop_content.setText(viewFeed.getFeed().getContent());
			}
		} else {
			settop_content.setText(null);
		}
	}
}
