/*
 * processLogic shows the summary passed in at once. Only when a feedID extra is present does it
 * ask FeedService.getFeed, which also stores the fetched feed in the local cache. showFeed then
 * parses the feed's content as JSON into FeedContent for the title and summary, falling back to
 * the raw content as the title. The picture view is shown only for a feed with pictures.
 */
package com.cydetia.view.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.FeedContent;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;

/**
 * An article (blog or note) of a feed: the summary passed in (extra mBlogContent) at once, then the
 * title, text and first picture of the feed (extra feedID) from the server.
 */
public class BlogDetailActivity extends BaseTopActivity {

	private TextView titleTV;
	private TextView contentTV;
	private ImageView picIV;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_blog_detail);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_blog_detail);
		titleTV = (TextView) findViewById(R.id.blog_detail_title);
		contentTV = (TextView) findViewById(R.id.blog_detail_content);
		picIV = (ImageView) findViewById(R.id.blog_detail_pic);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	protected void processLogic() {
		contentTV.setText(getIntent().getStringExtra("mBlogContent"));
		String feedID = getIntent().getStringExtra("feedID");
		// Without a feedID only the summary from the intent is shown, and no server call is made.
		if (StringUtil.isEmpty(feedID)) {
			return;
		}
		// The community is the current one read from the cache, not taken from the intent.
		ServiceFactory.getFeedService(mContext).getFeed(feedID, DJCacheUtil.readCommunityID(), new DefaultDataCallbackHandler<Void, Void, MFeed>() {
			@Override
			public void onSuccess(MFeed feed) {
				if (feed != null) {
					showFeed(feed);
				}
			}
		});
	}

	private void showFeed(MFeed feed) {
		FeedContent content = null;
		try {
			content = JSONUtil.parseJSON(feed.getContent(), FeedContent.class);
		} catch (AppException e) {
			titleTV.setText(feed.getContent());
		}
		if (content != null) {
			titleTV.setText(content.title);
			// An empty summary from the server does not replace the one passed in the intent.
			if (StringUtil.isNotEmpty(content.summary)) {
				contentTV.setText(content.summary);
			}
		}
		// Only the first picture is shown. With no pictures, picIV keeps the visibility set by the
		// layout.
		if (feed.getPics() != null && !feed.getPics().isEmpty()) {
			picIV.setVisibility(View.VISIBLE);
			// This default image stays in place until the loader replaces it with the downloaded
			// picture.
			picIV.setImageResource(R.drawable.icon_blog_picture_def);
			ImageLoader.displayImage(UrlUtil.getImageUrl(DJCacheUtil.readCommunityID(), feed.getPics().get(0), 2), picIV);
		}
	}

	@Override
	public String getPageID() {
		return "BlogDetail";
	}
}
