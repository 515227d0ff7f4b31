package com.cydetia.view.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.FeedContent;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.component.net.UrlUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Prepares the share of a feed: the link of its page (with the access token), its title and
 * summary (see shownText), and its picture (cover, else first picture) as URL and bitmap; the app
 * logo when it has none or the picture can't be loaded.
 */
public class ShareManager {

	public interface OnShareListener {
		void onPrepare(String url, String title, String descrition, Bitmap bitmap, String imageUrl);

		void onError(int code, String errorMessage);
	}

	public void shareWeixin(final Context context, String token, String communityID, MFeed feed,
			final OnShareListener listener) {
		// A missing feed is reported as deleted with code 0, and onPrepare is never called for it.
		if (feed == null) {
			listener.onError(0, context.getString(R.string.push_detail_deleted));
			return;
		}
		// Each value is Uri-encoded so an ID or token holding '&' or '=' cannot break the query.
		// The access_token parameter is left out when the token is empty.
		final String url = Configuration.getWebUrl(context, R.string.rich_feed_detail_path) + "?feedID="
				+ Uri.encode(feed.getFeedID()) + "&companyID=" + Uri.encode(communityID)
				+ (StringUtil.isNotEmpty(token) ? "&access_token=" + Uri.encode(token) : "");
		final FeedContent shown = shownText(feed);
		String imageUrl = null;
		// The cover picture wins over the feed's pictures. Only the first of those is used.
		if (feed.getText() != null && StringUtil.isNotEmpty(feed.getText().getCoverPicID())) {
			imageUrl = UrlUtil.getPictureDownloadUrl(communityID, feed.getText().getCoverPicID(), "1");
		} else if (feed.getPics() != null && !feed.getPics().isEmpty()) {
			imageUrl = UrlUtil.getImageUrl(communityID, feed.getPics().get(0), 1);
		}
		// With no picture, onPrepare runs at once, with the logo and a null image URL.
		if (imageUrl == null) {
			listener.onPrepare(url, shown.title, shown.summary, logo(context), null);
			return;
		}
		final String picture = imageUrl;
		// onPrepare runs exactly once, when the load ends. It gets the picture URL even when the
		// bitmap falls back to the logo.
		ImageLoader.loadImage(picture, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onPrepare(url, shown.title, shown.summary, loadedImage != null ? loadedImage : logo(context), picture);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onPrepare(url, shown.title, shown.summary, logo(context), picture);
			}
		});
	}

	/**
	 * The title and summary shared: a rich text's own; for a feed without rich text its author and
	 * text, or a blog's title and summary (which its content holds).
	 */
	private static FeedContent shownText(MFeed feed) {
		FeedContent shown = new FeedContent();
		if (feed.getText() != null) {
			shown.title = feed.getText().getTitle();
			shown.summary = feed.getText().getSummary();
			return shown;
		}
		try {
			// A content that is not JSON throws and is treated as plain text. A null result falls
			// through to author and content as well.
			FeedContent blog = JSONUtil.parseJSON(feed.getContent(), FeedContent.class);
			if (blog != null) {
				// The parsed object is returned as it is, so its title or summary may be null.
				return blog;
			}
		} catch (AppException e) {
			// plain text
		}
		shown.title = feed.getAuthor() != null ? feed.getAuthor().getAuthName() : null;
		shown.summary = feed.getContent();
		return shown;
	}

	private static Bitmap logo(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
	}
}
