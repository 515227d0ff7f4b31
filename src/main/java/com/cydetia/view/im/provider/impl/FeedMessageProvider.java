/*
 * Draws FeedMessageContent in chat bubbles and conversation summaries for the IM kit, which picks
 * this provider through the ProviderTag annotation. newView inflates the card layout that group
 * cards also use, and bindView fills it for each message. getContentSummary supplies the decoded
 * title, which is used both as the card title and as the summary.
 */
package com.cydetia.view.im.provider.impl;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.model.FeedMessageContent;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a feed card in a chat: picture, title and summary. A tap is handled by
 * RongCloudEvent.onMessageClick, which opens the feed.
 */
@ProviderTag(messageContent = FeedMessageContent.class)
public class FeedMessageProvider extends IContainerItemProvider.MessageProvider<FeedMessageContent> {

	@Override
	public View newView(Context context, ViewGroup group) {
		// attachToRoot is false because the kit adds the row to its own list.
		return LayoutInflater.from(context).inflate(R.layout.item_im_card_message, group, false);
	}

	/**
	 * Both the title and the summary are decoded from HTML. A null summary sets null text, and an
	 * empty image URL passes null for the picture, so no empty URI is parsed.
	 */
	@Override
	public void bindView(View view, int position, FeedMessageContent content, UIMessage message) {
		((TextView) view.findViewById(R.id.tv_card_title)).setText(getContentSummary(content));
		((TextView) view.findViewById(R.id.tv_card_content)).setText(
				content.getContent() == null ? null : Html.fromHtml(content.getContent()));
		((AsyncImageView) view.findViewById(R.id.iv_card_image)).setResource(
				StringUtil.isNotEmpty(content.getImageUrl()) ? Uri.parse(content.getImageUrl()) : null);
	}

	/**
	 * A null title gives an empty summary. Otherwise the markup becomes styling, so the title
	 * "<b>News</b>" shows as a bold "News".
	 */
	@Override
	public Spannable getContentSummary(FeedMessageContent data) {
		// the title carries the feed card's markup: shown as the card shows it
		return new SpannableString(data.getTitle() == null ? "" : Html.fromHtml(data.getTitle()));
	}

	@Override
	public void onItemClick(View view, int position, FeedMessageContent content, UIMessage message) {
	}
}
