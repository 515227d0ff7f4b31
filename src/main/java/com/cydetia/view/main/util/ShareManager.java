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
 * summary (for a feed without rich text its author and text, or a blog's title and summary), and its picture (cover, else first picture) as URL and bitmap; the app logo when it has
 * none or the picture can't be loaded.
 */
public class ShareManager {

	public interface OnShareListener {
		void onPrepare(String url, String title, String descrition, Bitmap bitmap, String imageUrl);

		void onError(int code, String errorMessage);
	}

	public void shareWeixin(final Context context, String token, String communityID, MFeed feed,
			final OnShareListener listener) {
		if (feed == null) {
			listener.onError(0, context.getString(R.string.push_detail_deleted));
			return;
		}
		final String url = Configuration.getWebUrl(context, R.string.rich_feed_detail_path) + "?feedID="
				+ Uri.encode(feed.getFeedID()) + "&companyID=" + Uri.encode(communityID)
				+ (StringUtil.isNotEmpty(token) ? "&access_token=" + Uri.encode(token) : "");
		String title;
		String desc;
		if (feed.getText() != null) {
			title = feed.getText().getTitle();
			desc = feed.getText().getSummary();
		} else {
			// no rich text: who wrote it and what; a blog's content holds its title and summary
			title = feed.getAuthor() != null ? feed.getAuthor().getAuthName() : null;
			desc = feed.getContent();
			try {
				FeedContent blog = JSONUtil.parseJSON(feed.getContent(), FeedContent.class);
				if (blog != null) {
					title = blog.title;
					desc = blog.summary;
				}
			} catch (AppException e) {
				// plain text
			}
		}
		String imageUrl = null;
		if (feed.getText() != null && StringUtil.isNotEmpty(feed.getText().getCoverPicID())) {
			imageUrl = UrlUtil.getPictureDownloadUrl(communityID, feed.getText().getCoverPicID(), "1");
		} else if (feed.getPics() != null && !feed.getPics().isEmpty()) {
			imageUrl = UrlUtil.getImageUrl(communityID, feed.getPics().get(0), 1);
		}
		if (imageUrl == null) {
			listener.onPrepare(url, title, desc, logo(context), null);
			return;
		}
		final String picture = imageUrl;
		final String shareTitle = title;
		final String shareDesc = desc;
		ImageLoader.loadImage(picture, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onPrepare(url, shareTitle, shareDesc, loadedImage != null ? loadedImage : logo(context), picture);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onPrepare(url, shareTitle, shareDesc, logo(context), picture);
			}
		});
	}

	private static Bitmap logo(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
	}
}
