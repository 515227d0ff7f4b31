/*
 * Builds one feed card from view_feed_item and fills it from an MViewFeed. setupView runs a fixed
 * order: the header, then hiding the three content parts before the subclass's setupContentView
 * shows the one it fills, then the forwarded part, pictures, web forms, files, locations and
 * counts, and finally the tap listener. Subclasses supply setupContentView and setSettopView and
 * may override setupContentFwdView. initView looks up every child view once per card, so a card
 * that is reused is simply filled again by another setupView call.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedAction;
import com.cydetia.mobile.esn.model.feed.MFeedAuth;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.feed.util.FeedViewUtils;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.attach.ImageActivity;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One feed of a list, as a card (view_feed_item): the header, the content part that each kind of
 * card fills in setupContentView (blog, message or push), the forwarded feed, pictures, web/form
 * cards, file attachments, locations and the read and praise counts. Tapping the card opens the
 * feed's detail, except on the detail screen itself.
 */
public abstract class BaseFeedView extends LinearLayout {

	/** Kinds of list a card is shown in (adapterType). */
	public static final Integer FEED_VIEW_ALL = Integer.valueOf(0);
	public static final Integer FEED_VIEW_GROUP = Integer.valueOf(1);
	public static final Integer FEED_VIEW_THEME = Integer.valueOf(2);
	/**
	 * The kinds are compared with equals, not ==, so the check works for any Integer with the same
	 * value. A null adapterType matches no kind, and its cards stay tappable.
	 */
	public static final Integer FEED_VIEW_DETAIL = Integer.valueOf(3);

	protected Context mContext;
	protected GlobalApplication mApplication;
	/**
	 * One of the FEED_VIEW_ kinds. It decides whether setupView sets a tap listener, and
	 * DefaultFeedView also uses it to decide whether tag names go into the text.
	 */
	protected Integer adapterType;

	protected FeedHeaderView feed_head;
	protected TextView settop_content;

	protected View feed_blog;
	protected View blog_ll;
	protected TextView title_iv;
	protected TextView title_tv;
	protected TextView summary_tv;
	protected ImageView blog_img;

	protected View feed_message;
	protected TextView timeline_content;
	protected View timeline_apostrophe;

	protected View feed_push;

	protected View feed_fwd_ll;
	protected TextView timeline_user_name_fwd;
	protected TextView timeline_tag_fwd;
	protected TextView feed_message_fwd;
	protected View feed_blog_fwd;
	protected View blog_ll_fwd;
	protected TextView title_iv_fwd;
	protected TextView title_tv_fwd;
	protected TextView summary_tv_fwd;
	protected ImageView blog_img_fwd;

	protected LinearLayout pics_ll;
	protected LinearLayout form_ll;
	protected LinearLayout attachment_ll;
	protected LinearLayout location_ll;
	protected TextView feed_read_tv;
	protected TextView feed_praise_tv;

	/**
	 * Used when cards are built in code for a list. initView runs last, so every view field is set
	 * before the first setupView.
	 */
	public BaseFeedView(Context context, GlobalApplication application, Integer adapterType) {
		super(context);
		this.mContext = context;
		this.mApplication = application;
		this.adapterType = adapterType;
		initView();
	}

	/**
	 * Used when the card is inflated from XML. The application is taken from the context only when
	 * it is a GlobalApplication; otherwise mApplication stays null. The card behaves as it does in
	 * the full list.
	 */
	public BaseFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		if (context.getApplicationContext() instanceof GlobalApplication) {
			this.mApplication = (GlobalApplication) context.getApplicationContext();
		}
		this.adapterType = FEED_VIEW_ALL;
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		// Inflates the layout into this view itself, so the layout's children become the card's
		// children and the findViewById calls below find them.
		View.inflate(mContext, R.layout.view_feed_item, this);
		feed_head = (FeedHeaderView) findViewById(R.id.feed_head);
		settop_content = (TextView) findViewById(R.id.settop_content);

		feed_blog = findViewById(R.id.feed_blog);
		blog_ll = findViewById(R.id.blog_ll);
		title_iv = (TextView) findViewById(R.id.title_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		summary_tv = (TextView) findViewById(R.id.summary_tv);
		blog_img = (ImageView) findViewById(R.id.blog_img);

		feed_message = findViewById(R.id.feed_message);
		timeline_content = (TextView) findViewById(R.id.timeline_content);
		timeline_apostrophe = findViewById(R.id.timeline_apostrophe);

		feed_push = findViewById(R.id.feed_push);

		feed_fwd_ll = findViewById(R.id.feed_fwd_ll);
		timeline_user_name_fwd = (TextView) findViewById(R.id.timeline_user_name_fwd);
		timeline_tag_fwd = (TextView) findViewById(R.id.timeline_tag_fwd);
		feed_message_fwd = (TextView) findViewById(R.id.feed_message_fwd);
		feed_blog_fwd = findViewById(R.id.feed_blog_fwd);
		blog_ll_fwd = findViewById(R.id.blog_ll_fwd);
		title_iv_fwd = (TextView) findViewById(R.id.title_iv_fwd);
		title_tv_fwd = (TextView) findViewById(R.id.title_tv_fwd);
		summary_tv_fwd = (TextView) findViewById(R.id.summary_tv_fwd);
		blog_img_fwd = (ImageView) findViewById(R.id.blog_img_fwd);

		pics_ll = (LinearLayout) findViewById(R.id.pics_ll);
		form_ll = (LinearLayout) findViewById(R.id.form_ll);
		attachment_ll = (LinearLayout) findViewById(R.id.attachment_ll);
		location_ll = (LinearLayout) findViewById(R.id.location_ll);
		feed_read_tv = (TextView) findViewById(R.id.feed_read_tv);
		feed_praise_tv = (TextView) findViewById(R.id.feed_praise_tv);
	}

	/** Fills the card with the feed. */
	public void setupView(MViewFeed viewFeed) {
		final MFeed feed = viewFeed.getFeed();
		setupHeader(feed.getAuthor(), feed.getCreateTime());

		// All three parts are hidden first so that a reused card does not keep the part a previous
		// feed showed. setupContentView then makes visible only the part it fills.
		feed_blog.setVisibility(View.GONE);
		feed_message.setVisibility(View.GONE);
		feed_push.setVisibility(View.GONE);
		setupContentView(viewFeed);

		// The forwarded part shows only when the feed names a forwarded feed and its forward
		// status is exactly the string "1". Any other status, including null, hides it.
		if (StringUtil.isNotEmpty(feed.getFeedIDFwd()) && "1".equals(feed.getFeedStatusFwd())) {
			feed_fwd_ll.setVisibility(View.VISIBLE);
			setupContentFwdView(viewFeed);
		} else {
			feed_fwd_ll.setVisibility(View.GONE);
		}

		// A blog card shows its first picture itself.
		setupPictures(feed, feed_blog.getVisibility() == View.VISIBLE ? null : feed.getPics());
		FeedViewUtils.setupFeedWeb(mContext, feed, feed.getFeedID(), form_ll, feed.getWebs());
		FeedViewUtils.setupFeedFiles(mContext, feed, attachment_ll, feed.getFiles());
		FeedViewUtils.setupLocation(mContext, feed, location_ll, feed.getLbs());
		setupActions(feed);

		// Passing null drops any listener that an earlier bind of this card set.
		if (FEED_VIEW_DETAIL.equals(adapterType)) {
			setOnClickListener(null);
		} else {
			// The listener captures the final feed local, so a tap opens the feed bound at that
			// time. BaseFeedOnClickListener marks the feed read before processClick starts
			// DetailActivity.
			setOnClickListener(new BaseFeedOnClickListener(feed, mContext) {
				@Override
				public void processClick(View v) {
					Intent intent = new Intent(mContext, DetailActivity.class);
					intent.putExtra("mFeed", feed);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/** Fills the content part of the card. */
	public abstract void setupContentView(MViewFeed viewFeed);

	/** Fills the forwarded part: by default the original's author and text. */
	public void setupContentFwdView(MViewFeed viewFeed) {
		MFeed feed = viewFeed.getFeed();
		// The forwarded blog part and tag are hidden here, so by default only the author label and
		// the forwarded text show.
		feed_blog_fwd.setVisibility(View.GONE);
		timeline_tag_fwd.setVisibility(View.GONE);
		MFeedAuth authorFwd = feed.getAuthorFwd();
		// An author name N gives the label "N:". A missing author, or a missing name, gives an
		// empty label rather than "null:".
		timeline_user_name_fwd.setText(authorFwd != null && authorFwd.getAuthName() != null ? authorFwd.getAuthName() + ":" : "");
		if (StringUtil.isNotEmpty(feed.getContentFwd())) {
			feed_message_fwd.setVisibility(View.VISIBLE);
			feed_message_fwd.setText(feed.getContentFwd());
		} else {
			feed_message_fwd.setVisibility(View.GONE);
		}
	}

	/** Fills the one-line row of a pinned feed (settop_content); the lists here pin no feed. */
	protected abstract void setSettopView(MViewFeed viewFeed);

	private void setupHeader(MFeedAuth author, Long createTime) {
		// The level, hidden tag, scope and tag parts of the shared header view are always hidden
		// on these cards.
		feed_head.getUserLevel().setVisibility(View.GONE);
		feed_head.getHiddenTag().setVisibility(View.GONE);
		feed_head.getScopeLL().setVisibility(View.GONE);
		feed_head.getTagName().setVisibility(View.GONE);
		// The time is formatted relative to the current date. A null createTime leaves the field
		// empty.
		feed_head.getPublishTime().setText(createTime == null ? "" : DateUtil.getDateFot(new Date(), new Date(createTime)));
		// The default avatar is set before any load starts, so a reused card does not keep the
		// last author's face. It also stays as the avatar when the author has no id.
		feed_head.getUserHead().setImageResource(R.drawable.user_head_def);
		if (author != null) {
			feed_head.getPublishAuthor().setText(author.getAuthName());
			if (StringUtil.isNotEmpty(author.getAuthID())) {
				ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(author.getAuthID(), "1"), feed_head.getUserHead());
			}
		} else {
			feed_head.getPublishAuthor().setText("");
		}
	}

	/** Shows up to as many pictures as pics_ll has image views. */
	private void setupPictures(MFeed feed, final List<MAttachment> pics) {
		if (pics == null || pics.isEmpty()) {
			pics_ll.setVisibility(View.GONE);
			return;
		}
		pics_ll.setVisibility(View.VISIBLE);
		// Walks the fixed image views inside pics_ll, not the list. With three views and two
		// pictures, views 0 and 1 load pictures and view 2 turns INVISIBLE, which keeps its space.
		// A null entry leaves its view invisible but still uses its index, and pictures beyond the
		// view count are not shown.
		for (int i = 0; i < pics_ll.getChildCount(); i++) {
			ImageView picture = (ImageView) pics_ll.getChildAt(i);
			if (i < pics.size() && pics.get(i) != null) {
				picture.setVisibility(View.VISIBLE);
				// The placeholder replaces any image from an earlier bind while the new one loads.
				picture.setImageResource(R.drawable.pic_default);
				ImageLoader.displayImage(UrlUtil.getImageUrl(DJCacheUtil.readCommunityID(), pics.get(i), 1), picture);
				final int position = i;
				picture.setOnClickListener(new BaseFeedOnClickListener(feed, mContext) {
					@Override
					public void processClick(View v) {
						Intent intent = new Intent(mContext, ImageActivity.class);
						// The viewer gets a new ArrayList of all the pictures plus the tapped
						// index, so it opens at the picture that was tapped. The index is copied
						// into a final local so the anonymous listener can use it.
						intent.putExtra("pics", new ArrayList<MAttachment>(pics));
						intent.putExtra("position", position);
						mContext.startActivity(intent);
					}
				});
			} else {
				picture.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setupActions(MFeed feed) {
		MFeedAction read = feed.getRead();
		// A missing read or praise action shows a count of 0. The praise count takes the highlight
		// colour only when the praise action is marked operated; in every other case it uses the
		// grey colour.
		feed_read_tv.setText(mContext.getString(R.string.feed_read_count, read == null ? 0 : read.getCount()));
		MFeedAction praise = feed.getPraise();
		feed_praise_tv.setText(mContext.getString(R.string.feed_praise_count, praise == null ? 0 : praise.getCount()));
		feed_praise_tv.setTextColor(getResources().getColor(praise != null && praise.isOperated() ? R.color.color_fc667f : R.color.color_666666));
	}
}
