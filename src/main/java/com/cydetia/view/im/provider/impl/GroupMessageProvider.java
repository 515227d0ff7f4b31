/*
 * Draws GroupMessageContent in chat for the IM kit, which picks this provider through the
 * ProviderTag annotation. newView inflates the card layout shared with feed cards, and bindView
 * puts the group name, a fixed groups label and the avatar into it. onItemClick opens
 * GroupActivity for the group.
 */
package com.cydetia.view.im.provider.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.contact.ui.GroupActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.model.GroupMessageContent;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a group card in a chat: the group's avatar and name. A tap opens the group space.
 */
@ProviderTag(messageContent = GroupMessageContent.class)
public class GroupMessageProvider extends IContainerItemProvider.MessageProvider<GroupMessageContent> {

	@Override
	public View newView(Context context, ViewGroup group) {
		return LayoutInflater.from(context).inflate(R.layout.item_im_card_message, group, false);
	}

	/**
	 * The content line always shows the groups title string, because the message carries no
	 * summary. An empty image URL passes null for the avatar, so no empty URI is parsed.
	 */
	@Override
	public void bindView(View view, int position, GroupMessageContent content, UIMessage message) {
		((TextView) view.findViewById(R.id.tv_card_title)).setText(content.getTitle());
		((TextView) view.findViewById(R.id.tv_card_content)).setText(R.string.title_groups);
		((AsyncImageView) view.findViewById(R.id.iv_card_image)).setResource(
				StringUtil.isNotEmpty(content.getImageUrl()) ? Uri.parse(content.getImageUrl()) : null);
	}

	@Override
	public Spannable getContentSummary(GroupMessageContent data) {
		// Unlike feed cards, the title is used as plain text and is not decoded from HTML. A null
		// title gives an empty summary.
		return new SpannableString(data.getTitle() == null ? "" : data.getTitle());
	}

	@Override
	public void onItemClick(View view, int position, GroupMessageContent content, UIMessage message) {
		// The activity starts from the tapped view's context. groupID comes from the message's
		// extra and groupName from its title.
		Intent intent = new Intent(view.getContext(), GroupActivity.class);
		intent.putExtra("groupID", content.getExtra());
		intent.putExtra("groupName", content.getTitle());
		view.getContext().startActivity(intent);
	}
}
