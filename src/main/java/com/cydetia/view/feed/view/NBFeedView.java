/*
 * Binds non-blog feeds into the shared card from BaseFeedView. setupContentView fills the message
 * text, and setupContentFwdView fills a forwarded blog card. The message text is built into a
 * spannable once and cached on the MViewFeed, as is its measured line count, so later binds of the
 * same feed reuse both. Outside the detail list, a marker view appears when the text runs past
 * seven lines. setSettopView puts the feed content in the top banner through
 * SpannableUtil.getText.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedAuth;
import com.cydetia.view.feed.model.FeedContent;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.ui.BlogDetailActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.util.ResourceUtils;
import com.cydetia.view.other.util.SpannableUtil;
import com.cydetia.view.other.widget.MTextView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class NBFeedView extends BaseFeedView {

	public NBFeedView(Context context, GlobalApplication application, Integer adapterType) {
		super(context, application, adapterType);
	}

	public NBFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setupContentView(final MViewFeed viewFeed) {
		feed_blog.setVisibility(View.GONE);
		feed_message.setVisibility(View.VISIBLE);

		final MFeed mFeed = viewFeed.getFeed();

		// Hidden first so a recycled view starts without the marker. It is shown again only when
		// the content runs past 7 lines. The tag names the feed the view now shows.
		timeline_apostrophe.setVisibility(View.GONE);
		timeline_content.setTag(viewFeed);

		if (StringUtil.isNotBlank(mFeed.getContent())) {
			String toGroupID = null;
			// When the range type is 2 and this card sits in the group list, the first person of
			// the range gives the group ID handed to the spannable builder. Otherwise null is
			// passed.
			if (mFeed.getRange() != null && 2 == mFeed.getRange().getType().intValue()
					&& FEED_VIEW_GROUP.equals(this.adapterType)) {
				List<MActionPerson> mActionPersonList = mFeed.getRange().getPersons();
				if (mActionPersonList != null && mActionPersonList.size() != 0) {
					toGroupID = mActionPersonList.get(0).getPersonID();
				}
			}

			if (!StringUtil.isEmpty(mFeed.getContent())) {
				timeline_content.setVisibility(View.VISIBLE);

				// This movement method lets links inside the spannable text take taps.
				timeline_content.setMovementMethod(MTextView.LocalLinkMovementMethod.getInstance());

				String tagName = null;
				// Tag names go to the spannable builder everywhere except the theme list.
				if (FEED_VIEW_THEME != this.adapterType) {
					tagName = mFeed.getTagNames();
				}

				// The spannable is built only on the first bind. Rebinds of the same MViewFeed
				// reuse it.
				if (viewFeed.getSpannableContent() == null) {
					viewFeed.setSpannableContent(SpannableUtil.getSpannableString(mContext, mFeed, mFeed.getContent(),
							mFeed.getFeedID(), toGroupID, true, tagName));
				}
				timeline_content.setText(viewFeed.getSpannableContent());

				// In the detail list this block is skipped, so the marker stays hidden there.
				if (FEED_VIEW_DETAIL != this.adapterType) {
					// -1 means no count has been stored yet. A stored count of 9 shows the marker,
					// and a count of 7 hides it.
					if (viewFeed.getLineCount() != -1) {
						if (viewFeed.getLineCount() > 7) {
							timeline_apostrophe.setVisibility(View.VISIBLE);
						} else {
							timeline_apostrophe.setVisibility(View.GONE);
						}
					} else {
						// The line count exists only after the text view has laid out. It is
						// therefore read in a posted runnable and cached for later binds, unless
						// the view was bound to another feed in the meantime.
						timeline_content.post(new Runnable() {
							public void run() {
								if (timeline_content.getTag() != viewFeed) {
									return;
								}
								if (timeline_content.getLineCount() > 7) {
									timeline_apostrophe.setVisibility(View.VISIBLE);
								}
								// Stored even when it is 7 or less, so later binds take the branch
								// above and need no post.
								viewFeed.setLineCount(timeline_content.getLineCount());
							}
						});
					}
				}
			} else {
				timeline_content.setVisibility(View.GONE);
			}
		} else {
			timeline_content.setVisibility(View.GONE);
		}
	}

	@Override
	public void setupContentFwdView(MViewFeed viewFeed) {
		// A forwarded blog uses the blog block of the forward area and hides its message block.
		feed_blog_fwd.setVisibility(View.VISIBLE);
		feed_message_fwd.setVisibility(View.GONE);

		final MFeed mFeed = viewFeed.getFeed();

		title_iv_fwd.setText(ResourceUtils.getBlogIcon(mContext,
				mApplication.getIconByTagNames(mFeed.getTagNamesFwd())));

		// 转发的content使用该字段来放发布人的姓名
		MFeedAuth authorFwd = mFeed.getAuthorFwd();
		if (authorFwd != null && !StringUtil.isEmpty(authorFwd.getAuthName())) {
			timeline_user_name_fwd.setText(authorFwd.getAuthName() + ":");
		} else {
			timeline_user_name_fwd.setText("");
		}

		// The forwarded tag view is always hidden here.
		timeline_tag_fwd.setVisibility(View.GONE);

		// The forwarded content is parsed as JSON holding a title and a summary. If it does not
		// parse, the raw content is shown as the title, as the blog card does.
		if (!StringUtil.isEmpty(mFeed.getContentFwd())) {
			final Gson gson = new Gson();
			FeedContent feedContent;
			try {
				feedContent = gson.fromJson(mFeed.getContentFwd(), FeedContent.class);
			} catch (JsonParseException e) {
				feedContent = new FeedContent();
				feedContent.title = mFeed.getContentFwd();
			}

			if (!StringUtil.isEmpty(feedContent.title)) {
				title_tv_fwd.setText(feedContent.title);
			} else {
				title_tv_fwd.setText("");
			}

			if (!StringUtil.isEmpty(feedContent.summary)) {
				summary_tv_fwd.setVisibility(View.VISIBLE);
				summary_tv_fwd.setText(feedContent.summary);
			} else {
				summary_tv_fwd.setVisibility(View.GONE);
			}
		} else {
			title_tv_fwd.setText("");
			summary_tv_fwd.setVisibility(View.GONE);
		}

		// The picture rule matches the blog card: the first forwarded picture is shown, the
		// default drawable is set first, and a null or empty list hides the view.
		List<MAttachment> mPics = mFeed.getPicsFwd();
		if (mPics != null && mPics.size() != 0) {
			blog_img_fwd.setVisibility(View.VISIBLE);
			blog_img_fwd.setImageResource(R.drawable.icon_blog_picture_def);
			String url = UrlUtil.getImageUrl(DJCacheUtil.readCommunityID(), mPics.get(0), 3);
			ImageLoader.displayImage(url, blog_img_fwd);
		} else {
			blog_img_fwd.setVisibility(View.GONE);
		}

		blog_ll_fwd.setOnClickListener(new BaseFeedOnClickListener(mFeed, mContext) {
			@Override
			public void processClick(View v) {
				// Opens the forwarded blog using the forwarded source info ID and feed ID. Without
				// that ID the click does nothing.
				if (!StringUtil.isEmpty(mFeed.getSourceInfoIDFwd())) {
					Intent regIntent = new Intent(mContext, BlogDetailActivity.class);
					regIntent.putExtra("mBlogID", mFeed.getSourceInfoIDFwd());
					regIntent.putExtra("feedID", mFeed.getFeedIDFwd());
					if (StringUtil.isNotBlank(mFeed.getContentFwd())) {
						final Gson gson = new Gson();
						try {
							regIntent.putExtra("mBlogContent",
									gson.fromJson(mFeed.getContentFwd(), FeedContent.class).summary);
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
		// Null or empty content clears the banner.
		if (viewFeed != null && viewFeed.getFeed() != null && !StringUtil.isEmpty(viewFeed.getFeed().getContent())) {
			String text = viewFeed.getFeed().getContent();
			settop_content.setText(SpannableUtil.getText(text, true));
		} else {
			settop_content.setText(null);
		}
	}
}
